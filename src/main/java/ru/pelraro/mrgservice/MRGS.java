/*
 * Small static helpers: a random UUID string for ids, the current Unix time in whole seconds, and
 * a joiner that turns two ordered maps into one URL-encoded query, which MRGSRestClient uses for
 * its POST body.
 */
package ru.pelraro.mrgservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's small helpers.
 */
public class MRGS {

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return seconds since 1970.
     */
    public static int timeUnix() {
        // Integer division drops the milliseconds, so 1234999 ms gives 1234; the cast then narrows
        // the result to a 32-bit int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * @return the pairs of params, then those of extraParams (may be null), as a URL-encoded
     * "key=value&amp;key=value" query; a null value gives "key=".
     */
    public static String formatForHTTP(MRGSMap params, MRGSMap extraParams) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (MRGSMap map : new MRGSMap[]{params, extraParams}) {
            if (map == null) {
                continue;
            }
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                // The separator goes before every pair but the first, so pairs a=1 and b=null give
                // "a=1&b="; with both maps null or empty the result is "".
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue().toString(), "UTF-8") : "");
            }
        }
        return query.toString();
    }
}
