/*
 * Connects GDPR support to the service's module lifecycle. On init it takes the shared GDPR object
 * from the factory and asks it to resend any stored acceptance, using the application context. The
 * start and stop hooks do nothing.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

class MRGSGDPRModule implements MRGSModule {

    MRGSGDPRModule() {
    }

    @Override
    public boolean init(MRGService mrgService, Bundle moduleInfo, Bundle optionalInfo) {
        // The cast relies on the factory having built an MRGSGDPRImpl; an object of another type
        // here would throw ClassCastException.
        final MRGSGDPRImpl impl = (MRGSGDPRImpl)MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        impl.resendUserAcceptedAgreement(MRGService.getAppContext());
        return true;
    }

    @Override
    public String getName() {
        return "MRGSGDPRModule";
    }

    @Override
    public String getVersion() {
        return MRGSGDPRVersion.FRAMEWORK_VERSION;
    }

    @Override
    public String getBuild() {
        return MRGSGDPRVersion.FRAMEWORK_BUILD;
    }

    @Override
    public String getVersionString() {
        // Joins version and build with a colon, for example "4.1.6:11248".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }

}
