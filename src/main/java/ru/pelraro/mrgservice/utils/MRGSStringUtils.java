/*
 * Null-tolerant emptiness check; text of only spaces counts as not empty.
 */
package ru.pelraro.mrgservice.utils;

/**
 * String checks.
 */
public class MRGSStringUtils {

    /**
     * @return true for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
