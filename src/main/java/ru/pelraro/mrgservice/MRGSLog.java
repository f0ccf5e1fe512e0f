/*
 * Thin wrappers over android.util.Log that fix the tag to "MRGS", so all SDK output can be
 * filtered by one tag; vp logs at verbose level, error at error level.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

/**
 * The SDK's log, under the tag "MRGS".
 */
public class MRGSLog {

    private static final String TAG = "MRGS";

    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
