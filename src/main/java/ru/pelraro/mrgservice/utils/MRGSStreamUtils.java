/*
 * Drains an InputStream in 8 KB chunks into memory, then decodes the whole byte array as UTF-8 at
 * the end.
 */
package ru.pelraro.mrgservice.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams.
 */
public class MRGSStreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String streamToString(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps multi-byte characters that span two chunks intact.
            return out.toString("UTF-8");
        }
    }
}
