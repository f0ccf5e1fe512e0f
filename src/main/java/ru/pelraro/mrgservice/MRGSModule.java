/*
 * Contract MRGService uses to start an SDK part: service() calls init with the start bundle, then
 * logs getName and getVersionString.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

/**
 * A part of the SDK that MRGService starts.
 */
interface MRGSModule {

    boolean init(MRGService mrgService, Bundle moduleInfo, Bundle optionalInfo);

    String getName();

    String getVersion();

    String getBuild();

    String getVersionString();

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onAppStart(Activity activity);

    void onAppStop(Activity activity);
}
