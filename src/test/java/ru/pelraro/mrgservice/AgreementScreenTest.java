/*
 * Robolectric tests of the agreement dialog that MRGSGDPR shows: which HTML file is chosen, how
 * links from the page are handled, how failures reach the delegate, the text language and the
 * dialog's look. Each helper builds a fresh Activity, asks gdpr to show an agreement, runs the
 * main looper so the fragment is added, and finds the DialogFragment by its "MRGSGDPR" tag. The
 * WebView is read as the first child of the dialog's view.
 */
package ru.pelraro.mrgservice;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.pelraro.mrgservice.gdpr.MRGSGDPRActivity;

public class AgreementScreenTest extends SdkTestBase {

    /**
     * The Activity from the latest show call, kept so that dialog() can look up its fragment.
     */
    private Activity activity;

    /** Shows the agreement as showDefaultAgreementAtActivity picks it, and gives the file it loaded. */
    private String defaultAgreementFile(boolean withAdvertising) {
        gdpr.withAdvertising(withAdvertising);
        // With onlyEU off, the dialog is shown without a country check; these tests start with no
        // server.
        gdpr.onlyEU(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdpr.showDefaultAgreementAtActivity(activity, "app");
        // The chosen file name is read back from the fragment's arguments under GDPR_FILE.
        return dialog().getArguments().getString("GDPR_FILE");
    }

    private DialogFragment showAgreement(String file) {
        gdpr.onlyEU(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gdpr.showAgreementAtActivity(activity, "app", file, 1);
        return dialog();
    }

    private DialogFragment dialog() {
        // The show completes on the main looper, so it is idled before the lookup; null means no
        // dialog is open.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("MRGSGDPR");
    }

    private static WebView webView(DialogFragment dialog) {
        return (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
    }

    /** What the page's form sends, or another link, as the WebView hands it on. */
    private static boolean openLink(DialogFragment dialog, String url) {
        WebView view = webView(dialog);
        // Calls the page client's URL hook directly, as a form submit or a tap would; true means
        // the WebView does not load the link itself.
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private static String shownText(DialogFragment dialog) {
        // The page is loaded into the WebView as data with a base URL, so the last such load holds
        // the text that was shown.
        return shadowOf(webView(dialog)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void defaultAgreementFitsAdvertisingAndAgreedVersion() {
        // With no prior agreement, the plain or advertising file is chosen; after version 1 was
        // agreed and the current version is now 2, the update files are chosen.
        assertEquals("mrgsgdpr.html", defaultAgreementFile(false));
        assertEquals("mrgsgdpr_advertising.html", defaultAgreementFile(true));

        gdpr.setUserHasAcceptedAgreementWithVersion(context, 1, false, true, "app");
        gdpr.setAgreementVersion(2);
        assertEquals("mrgsgdpr_update.html", defaultAgreementFile(false));
        assertEquals("mrgsgdpr_update_advertising.html", defaultAgreementFile(true));

        // Once advertising has been accepted, the update file without advertising is chosen even
        // when advertising is asked for.
        gdpr.setUserHasAcceptedAgreementWithVersion(context, 1, true, true, "app");
        gdpr.setAgreementVersion(2);
        assertEquals("mrgsgdpr_update.html", defaultAgreementFile(true));
    }

    @Test
    public void acceptingWithAdvertisingIsStoredAndReported() {
        DialogFragment dialog = showAgreement("mrgsgdpr_advertising.html");
        assertTrue(shownText(dialog).contains("name=\"checkboxContact\""));

        // A submit to about:blank with checkboxAgree=1 and checkboxContact=on counts as acceptance
        // with advertising: the delegate is told, the agreed version becomes 1 and the advertising
        // flag is stored.
        assertFalse(openLink(dialog, "about:blank?checkboxAgree=1&checkboxContact=on"));

        assertEquals(singletonList("accepted true"), delegateCalls);
        assertEquals(1, gdpr.getAgreedVersion(context));
        assertTrue(gdprPreferences().getBoolean("advertising", false));
    }

    @Test
    public void otherLinksOpenOutsideAndLeaveTheDialogOpen() {
        DialogFragment dialog = showAgreement("mrgsgdpr.html");

        // An outside https link goes to the system as a VIEW intent; about:blank with an empty
        // query is not an acceptance, and nothing is recorded.
        assertTrue(openLink(dialog, "https://example.org/terms"));
        assertFalse(openLink(dialog, "about:blank?"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/terms", intent.getDataString());
        assertTrue(delegateCalls.isEmpty());
        assertEquals(-1, gdpr.getAgreedVersion(context));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void backPressUnreadableFileAndPageErrorAreErrors() {
        // Three ways to fail, and each gives one error call: the back button, a file that cannot
        // be read, and an error reported while the page loads.
        showAgreement("mrgsgdpr.html").getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        showAgreement("missing.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = webView(showAgreement("mrgsgdpr.html"));
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "about:blank");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(asList("error", "error", "error"), delegateCalls);
        assertEquals(-1, gdpr.getAgreedVersion(context));

        // Shown with no file and no receiver, it closes with nobody to tell.
        MRGSGDPRActivity.showGDPR(activity, new MRGSGDPRActivity.Builder());
        assertNull(dialog());
    }

    @Test
    public void textIsInTheChosenLanguageOrEnglish() {
        // An unknown code such as "xx" falls back to English, and no $GDPR_ placeholder is left in
        // the page.
        gdpr.setLocalizationLanguage("ru");
        String russian = shownText(showAgreement("mrgsgdpr.html"));
        gdpr.setLocalizationLanguage("xx");
        String english = shownText(showAgreement("mrgsgdpr.html"));

        assertTrue(russian.contains("Ваша конфиденциальность"));
        assertTrue(english.contains("Your privacy"));
        assertFalse(english.contains("$GDPR_"));
    }

    @Test
    public void dialogIsFullScreenOnTheChosenBackground() {
        gdpr.setBackgroundColor(10, 20, 30);
        DialogFragment dialog = showAgreement("mrgsgdpr.html");

        int flags = dialog.getDialog().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The three arguments are red, green and blue, read as Color.rgb reads them, and they
        // colour the dialog's root view.
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) dialog.getView().getBackground()).getColor());
    }

    @Test
    public void supportedLocalizationsAreTheTranslations() {
        // The list is exactly en then ru, the two languages whose text is checked above.
        assertEquals(asList("en", "ru"), gdpr.getSupportedLocalizations(context));
    }
}
