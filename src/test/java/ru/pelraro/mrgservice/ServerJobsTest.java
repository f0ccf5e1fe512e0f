/*
 * Tests the GDPR jobs that use the SDK's server: the under-GDPR decision, the dialog that depends
 * on the server's country, and the acceptance record that is sent and, after a failure, sent
 * again. Each test starts the SDK pointed at a local SdkServer that answers a fixed country and
 * keeps the records it receives. Every server is stopped after the test.
 */
package ru.pelraro.mrgservice;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.SdkServer;

/**
 * The jobs that talk to the SDK's server, against the stand-in in stubs/.
 */
public class ServerJobsTest extends SdkTestBase {

    private final List<SdkServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (SdkServer server : servers) {
            server.stop();
        }
    }

    /** The SDK's start, pointed at a stand-in that answers country. */
    private SdkServer startWithServer(String country) throws IOException {
        SdkServer server = new SdkServer(0, country);
        servers.add(server);
        // Starting again replaces the host, so later jobs go to this server.
        start(server.url());
        return server;
    }

    private boolean underGDPR() throws InterruptedException {
        List<Boolean> answers = new ArrayList<>();
        gdpr.checkIfUserGetsUnderGDPR(context, "app", answers::add);
        // The answer arrives asynchronously, so the looper is run until the callback has added it.
        idleUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listedLocaleElseServerCountryElseTrue() throws Exception {
        // Order seen here: a German locale gives true even though the server says US; with a US
        // locale the server decides, so US gives false and DE gives true; a server that cannot be
        // reached gives true.
        Locale.setDefault(Locale.GERMANY);
        SdkServer server = startWithServer("US");
        assertTrue(underGDPR());

        Locale.setDefault(Locale.US);
        assertFalse(underGDPR());
        List<Boolean> shouldShow = new ArrayList<>();
        // With the fourth argument true, the answer follows the same country decision, so a US
        // user is not shown version 1.
        gdpr.shouldShowGDPRForVersion(context, "app", 1, true, shouldShow::add);
        idleUntil(() -> !shouldShow.isEmpty());
        assertEquals(singletonList(false), shouldShow);

        startWithServer("DE");
        assertTrue(underGDPR());

        server.stop();
        start(server.url());
        assertTrue(underGDPR());
    }

    @Test
    public void onlyEUShowsTheDialogOnlyForListedServerCountry() throws Exception {
        Locale.setDefault(Locale.US);
        SdkServer server = startWithServer("US");
        // With a US server the dialog is skipped: a record with dialog=0 is sent, the delegate
        // hears acceptance with advertising, and no fragment is added; with a DE server the dialog
        // appears.
        gdpr.withAdvertising(true);
        Activity activity = activity();
        gdpr.showAgreementAtActivity(activity, "app", "mrgsgdpr.html", 1);
        idleUntil(() -> server.records.size() == 1);

        assertEquals("0", server.records.get(0).query.get("dialog"));
        assertEquals(singletonList("accepted true"), delegateCalls);
        assertNull(activity.getFragmentManager().findFragmentByTag("MRGSGDPR"));

        startWithServer("DE");
        Activity listed = activity();
        gdpr.showAgreementAtActivity(listed, "app", "mrgsgdpr.html", 2);
        idleUntil(() -> listed.getFragmentManager().findFragmentByTag("MRGSGDPR") != null);
    }

    @Test
    public void agreedVersionIsAnsweredAtOnce() throws Exception {
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 1, false, true, "app");
        // An agreed version is answered before any looper run, with no dialog and no server round
        // trip.
        gdpr.showAgreementAtActivity(activity(), "app", "mrgsgdpr.html", 1);

        assertEquals(singletonList("accepted false"), delegateCalls);
    }

    @Test
    public void recordCarriesTheGivenValues() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        // The id is written where MRGSDevice.getAdvertisingId reads it, so it reaches the form as
        // idfa.
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-42");
        SdkServer server = startWithServer("US");
        // Taken before the call, so the record's time in whole seconds must fall between this
        // value and the check.
        long before = System.currentTimeMillis() / 1000;
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 3, true, false, "app-7");
        idleUntil(() -> server.records.size() == 1);

        SdkServer.Record record = server.records.get(0);
        assertEquals("mrgsgdpr", record.query.get("action"));
        assertEquals("3", record.query.get("agreementVersion"));
        assertFalse(record.query.get("hash").isEmpty());
        assertEquals("app-7", record.query.get("appId"));
        // The country comes from the default locale, FR, and not from the server, which answers
        // US.
        assertEquals("FR", record.query.get("country"));
        long time = Long.parseLong(record.query.get("time"));
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
        assertEquals("1", record.query.get("sendEmail"));
        assertEquals("0", record.query.get("dialog"));
        // openUDID and idfa travel in the form body; the other values are in the query.
        assertFalse(record.form.get("openUDID").isEmpty());
        assertEquals("ad-42", record.form.get("idfa"));
        // Once the record is sent, no agreementParams entry is left in preferences.
        assertFalse(gdprPreferences().contains("agreementParams"));
    }

    @Test
    public void startResendsTheRecordThatFailedOnce() throws Exception {
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 2, false, true, "app");
        // With no server the send fails, and the record is kept under agreementParams.
        idleUntil(() -> gdprPreferences().contains("agreementParams"));

        SdkServer server = startWithServer("US");
        // Starting with a reachable server sends the kept record once, then removes it.
        idleUntil(() -> !gdprPreferences().contains("agreementParams"));
        assertEquals(1, server.records.size());
        assertEquals("2", server.records.get(0).query.get("agreementVersion"));
        assertFalse(server.records.get(0).form.get("openUDID").isEmpty());

        start(server.url());
        // A second start has nothing to send; the sleep and idle give any send time to happen
        // before the count is checked, and the module's start line is then looked for in the
        // "MRGS" log.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.records.size());
        assertTrue(ShadowLog.getLogsForTag("MRGS").stream()
                .anyMatch(log -> log.msg.contains("MRGSGDPRModule 4.1.6:11248")));
    }
}
