/*
 * Reads the host app's package facts through the context that MRGService keeps, so
 * MRGService.service or setAppContext must run first; the one shared instance holds no state.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the app of the app context.
 */
public class MRGSApplication {

    private static final MRGSApplication sInstance = new MRGSApplication();

    public static MRGSApplication instance() {
        return sInstance;
    }

    /**
     * @return the app's versionName, or null when it can't be read.
     */
    public String getApplicationVersion() {
        Context context = MRGService.getAppContext();
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.error("Can not read application version", e);
            return null;
        }
    }

    public String getApplicationBundleName() {
        return MRGService.getAppContext().getPackageName();
    }
}
