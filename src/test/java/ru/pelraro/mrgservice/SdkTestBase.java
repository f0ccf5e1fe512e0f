/*
 * Shared Robolectric setup: before each test it drops the MRGSGDPR instance, starts the SDK with
 * no server, and installs a delegate that records each call as a string. Subclasses check
 * preferences directly and wait for asynchronous work with idleUntil.
 */
package ru.pelraro.mrgservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the app: each test starts as a new process, starts the SDK and takes getMRGSGDPR().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    /** What the delegate was told: "accepted true", "accepted false" or "error". */
    protected final List<String> delegateCalls = new CopyOnWriteArrayList<>();
    protected MRGSGDPR gdpr;

    @Before
    public void startSdk() {
        // Resetting the instance first means each test gets a fresh MRGSGDPR, not one that an
        // earlier test configured.
        MRGSGDPR.MRGSGDPRFactory.sSelf = null;
        start(null);
        gdpr = MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR();
        gdpr.setDelegate(new MRGSGDPR.MRGSGDPRDelegate() {
            @Override
            public void userHasAcceptedGDPR(boolean advertisingAccepted) {
                delegateCalls.add("accepted " + advertisingAccepted);
            }

            @Override
            public void errorShowingAgreement() {
                delegateCalls.add("error");
            }
        });
    }

    /** The SDK's start, with the server at serverUrl (null: no server). */
    protected void start(String serverUrl) {
        Bundle settings = new Bundle();
        // A null serverUrl is still put in the bundle, and MRGService turns it into a host with a
        // null base.
        settings.putString(MRGService.SERVER_URL, serverUrl);
        MRGService.service(context, settings);
    }

    protected SharedPreferences gdprPreferences() {
        // These are the GDPR module's own "mrgsgdpr" preferences, separate from the SDK's
        // "mrgservice" ones.
        return context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Each round idles the main looper, checks done, then sleeps 10 ms, which gives both
            // posted callbacks and background threads time to run; after 5000 ms the assertion
            // fails the test.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
