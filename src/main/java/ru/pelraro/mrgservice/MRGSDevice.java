/*
 * Reads device facts through the context MRGService keeps: whether a network is connected, a
 * per-install random id and the system advertising id. The id is created once and stored in the
 * SDK's "mrgservice" preferences, so later calls return the same value. It is handed to a
 * callback, but the callback runs on the calling thread before getOpenUDID returns.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Facts about the device of the app context.
 */
public class MRGSDevice {

    private static final String OPEN_UDID_KEY = "openUDID";
    private static final MRGSDevice sInstance = new MRGSDevice();

    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    public static MRGSDevice instance() {
        return sInstance;
    }

    /**
     * @return 0 without a connected network, 1 with one.
     */
    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as unreachable, giving
        // 0.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? 1 : 0;
    }

    /**
     * Gives a random id, made on the first call and kept in the SDK's preferences.
     */
    public synchronized void getOpenUDID(CallbackOpenUDID callback) {
        SharedPreferences preferences = MRGService.getSharedPreferences(MRGService.getAppContext(), MRGService.PREFERENCES);
        String openUDID = preferences.getString(OPEN_UDID_KEY, null);
        // Because the method is synchronized on the shared instance, two concurrent first calls
        // cannot each create and store a different id.
        if (openUDID == null) {
            openUDID = MRGS.generateUniqueId();
            preferences.edit().putString(OPEN_UDID_KEY, openUDID).apply();
        }
        callback.result(openUDID);
    }

    /**
     * @return the advertising id that the system keeps, or "" when it has none.
     */
    public String getAdvertisingId() {
        String id = Settings.Secure.getString(MRGService.getAppContext().getContentResolver(), "advertising_id");
        return id != null ? id : "";
    }
}
