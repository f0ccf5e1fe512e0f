/*
 * Tests MRGSGDPR's stored agreement state with no server: the agreed version, whether the
 * agreement must be shown, and that advertising consent lasts across a new instance.
 */
package ru.pelraro.mrgservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MRGSGDPRTest extends SdkTestBase {

    @Test
    public void agreedVersionIsTheAcceptedOne() {
        // -1 means no version has been accepted yet.
        assertEquals(-1, gdpr.getAgreedVersion(context));
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 3, false, true, "app");
        assertEquals(3, gdpr.getAgreedVersion(context));

        gdpr.setAgreementVersion(5);
        assertEquals(5, gdpr.getAgreementVersion());
    }

    @Test
    public void agreementShowsUntilItsVersionIsAgreed() {
        List<Boolean> answers = new ArrayList<>();
        // With the fourth argument false, the answers arrive with no looper run: true before
        // acceptance, false for the accepted version 2, and true again for version 3.
        gdpr.shouldShowGDPRForVersion(context, "app", 2, false, answers::add);
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 2, false, true, "app");
        gdpr.shouldShowGDPRForVersion(context, "app", 2, false, answers::add);
        gdpr.shouldShowGDPRForVersion(context, "app", 3, false, answers::add);

        assertEquals(asList(true, false, true), answers);
    }

    @Test
    public void storedAdvertisingConsentStaysGiven() {
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 1, true, true, "app");
        // Clearing the factory's instance makes getMRGSGDPR build a new one, so the flag must come
        // from preferences; a later acceptance without advertising leaves it true.
        MRGSGDPR.MRGSGDPRFactory.sSelf = null;
        MRGSGDPR.MRGSGDPRFactory.getMRGSGDPR().setUserHasAcceptedAgreementWithVersion(context, 2, false, true, "app");

        assertTrue(gdprPreferences().getBoolean("advertising", false));
    }
}
