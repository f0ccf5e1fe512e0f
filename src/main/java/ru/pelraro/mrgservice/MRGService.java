/*
 * Holds process-wide SDK state in static volatile fields: the application context and the MRGSHost
 * built from the start bundle's server address. service() sets both before it creates and inits
 * the GDPR module, so the module and the helpers that call getAppContext or getMRGSHost see them.
 * Each call to service replaces both values.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The SDK's entry point: an app starts it once with {@link #service(Context, Bundle)}, which keeps
 * the app context and the server's base address and starts the GDPR module.
 */
public class MRGService {

    /**
     * Setting of the start bundle: the server's base address, for example "http://127.0.0.1:8080".
     */
    public static final String SERVER_URL = "serverUrl";

    /**
     * Name of the SDK's own preferences.
     */
    static final String PREFERENCES = "mrgservice";

    private static volatile Context sAppContext;
    /**
     * The host starts with a null base, so getMRGSHost never returns null, even before service
     * runs.
     */
    private static volatile MRGSHost sHost = new MRGSHost(null);

    MRGService() {
    }

    /**
     * Starts the SDK: keeps the context and the server setting, then creates and inits the module.
     */
    public static void service(Context context, Bundle settings) {
        // The application context is kept instead of the one passed in, so an Activity given here
        // is not held.
        setAppContext(context.getApplicationContext());
        sHost = new MRGSHost(settings != null ? settings.getString(SERVER_URL) : null);

        MRGSModule module = new MRGSGDPRModule();
        module.init(new MRGService(), settings, null);
        MRGSLog.vp("MRGService started module " + module.getName() + " " + module.getVersionString());
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The context's private preferences of that name.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static MRGSHost getMRGSHost() {
        return sHost;
    }
}
