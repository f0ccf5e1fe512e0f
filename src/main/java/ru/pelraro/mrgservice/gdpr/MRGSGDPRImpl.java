/*
 * Runs the consent flow: it decides whether an agreement page is needed, picks the HTML asset,
 * shows it in MRGSGDPRActivity and records the answer. Consent state lives in the "mrgsgdpr"
 * shared preferences: the last agreed version, the advertising flag and at most one unsent report.
 * A show call moves to the UI thread and compares the stored version with the requested one. It
 * may then check the country, first from the locale and then through ServerCountryRequest, before
 * opening the page. GDPRResultReceiver feeds the page result into userHasAcceptedGDPR, which saves
 * it, reports it through UserAcceptedRequest and notifies the delegate; a failed report is kept
 * for resendUserAcceptedAgreement.
 */
package ru.pelraro.mrgservice.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSIDCache;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSGDPRImpl implements MRGSGDPR, MRGSGDPR.MRGSGDPRDelegate {

    /**
     * Thirty two-letter region codes accepted by isEU; both the locale country and the server's
     * country answer are matched against them exactly, case included.
     */
    private static final String[] countryCodes = {"BE", "FR", "DE", "IT", "LU", "NL", "DK", "GB", "GR", "PT", "ES", "AT", "FI", "SE", "CY", "CZ", "EE", "HU", "LV", "LT", "MT", "PL", "SK", "SI", "BG", "RO", "HR", "NO", "LI", "IS"};

    /**
     * Bundle key under which the agreement activity returns the advertising choice;
     * GDPRResultReceiver reads it with false as the default.
     */
    public static final String ADVERTISING_ACCEPT_RESULT = "ADVERTISING_ACCEPT_RESULT";
    private final static String LANGS_FILE = "mrgsgdpr_langs.json"; //Path to languages file

    /**
     * Colour of the page's web view, white until setBackgroundColor is called, and read again at
     * each show.
     */
    private int _backgroundColor;
    /**
     * When true, a show call opens the page only for a listed country; when false it opens it for
     * every country.
     */
    private boolean _onlyEU;
    /**
     * Chooses between the advertising and plain page variants. It is also the advertising flag
     * recorded when the server places the user outside the list.
     */
    private boolean _askForAdvertising;

    /**
     * Activity of the last show call. The no-context saves use it, so saves from
     * userHasAcceptedGDPR are skipped while it is null.
     */
    private Activity _activity;
    /**
     * Country last resolved from the locale or the server; acceptance reports send it, falling
     * back to the locale when it is null.
     */
    private String _country;
    /**
     * App id of the latest show or set call, sent as the appId query parameter.
     */
    private String _appId;
    private MRGSGDPRDelegate _delegate;


    /**
     * Defaults to CURRENT_AGREEMENT_DEFAULT_VERSION. It is overwritten by every show or set call,
     * and userHasAcceptedGDPR saves whatever value it holds at that moment.
     */
    private int _agreementVersion; //Agreement version to show
    /**
     * Advertising consent loaded from preferences by showDefaultAgreementAtActivity; once it is
     * true, userHasAcceptedGDPR never records false.
     */
    private boolean _advertisingAccepted;
    /**
     * Language code handed to the agreement activity, "en" until setLocalizationLanguage is
     * called.
     */
    private String language;

    public MRGSGDPRImpl() {
        _backgroundColor = Color.WHITE;
        _onlyEU = true;
        _askForAdvertising = true;
        _agreementVersion = CURRENT_AGREEMENT_DEFAULT_VERSION;
        language = "en";
    }

    /**
     * Color.rgb expects each component in 0 to 255 and gives an opaque colour.
     */
    public void setBackgroundColor(int red, int green, int blue) {
        _backgroundColor = Color.rgb(red, green, blue);
    }

    public void setDelegate(MRGSGDPRDelegate delegate) {
        _delegate = delegate;
    }

    public void onlyEU(boolean value) {
        _onlyEU = value;
    }

    public void withAdvertising(boolean value) {
        _askForAdvertising = value;
    }

    /**
     * Set agreement version to use
     */
    public void setAgreementVersion(int version) {
        _agreementVersion = version;
    }

    @Override
    public int getAgreementVersion() {
        return _agreementVersion;
    }

    /**
     * @return last agreed version or -1
     */
    public int getAgreedVersion(Context context) {
        // A null context reads as never agreed, so any requested version from 0 up needs showing.
        if (context != null) {
            SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
            return preferences.getInt("version", -1);
        }
        return -1;
    }

    /**
     * @return true if user accept advertising
     */
    private boolean isAdvertisingAccepted(Context context) {
        if (context != null) {
            SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
            return preferences.getBoolean("advertising", false);
        }
        return false;
    }

    /**
     * Strict comparison: stored 2 with requested 2 means no page, while stored 2 with requested 3
     * means show. A never-agreed -1 is below any version from 0 up.
     */
    private boolean needToShowAgreementForVersion(Context context, int version) {
        int lastversion = getAgreedVersion(context);
        return (lastversion < version);
    }

    private void saveAdvertisingAccepted(Context context, boolean advertisingAccepted) {
        SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
        SharedPreferences.Editor ed = preferences.edit();

        ed.putBoolean("advertising", advertisingAccepted);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        ed.apply();
    }

    private void saveAdvertisingAccepted(boolean advertisingAccepted) {
        // Does nothing until a show call has set _activity.
        if (_activity != null) {
            saveAdvertisingAccepted(_activity, advertisingAccepted);
        }
    }

    private void saveAgreedVersion(Context context, int version) {
        SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
        SharedPreferences.Editor ed = preferences.edit();

        ed.putInt("version", version);
        ed.apply();
    }

    private void saveAgreedVersion(int version) {
        if (_activity != null) {
            saveAgreedVersion(_activity, version);
        }
    }

    private void saveAgreementParams(Context context, MRGSMap getParams, MRGSMap postParams) {
        if (context != null) {
            SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
            SharedPreferences.Editor ed = preferences.edit();

            // Params are stored as JSON strings so resendUserAcceptedAgreement can rebuild them.
            // Only one pair is kept, so a later failure overwrites an earlier one.
            ed.putString("agreementParams", getParams.asJsonString());
            ed.putString("agreementPostParams", postParams.asJsonString());
            ed.apply();
        }
    }

    /**
     * Missing or empty keys give null halves. A null context gives a null pair, which
     * resendUserAcceptedAgreement treats as nothing to resend.
     */
    private MRGSPair<MRGSMap, MRGSMap> getUnsentAgreementParams(Context context) {
        if (context != null) {
            SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
            String unsentParams = preferences.getString("agreementParams", "");
            String unsentPostParams = preferences.getString("agreementPostParams", "");

            MRGSMap getParams = null;
            MRGSMap postParams = null;
            if (!TextUtils.isEmpty(unsentParams)) {
                getParams = MRGSJson.mapWithString(unsentParams);
            }
            if (!TextUtils.isEmpty(unsentPostParams)) {
                postParams = MRGSJson.mapWithString(unsentPostParams);
            }

            return new MRGSPair<>(getParams, postParams);
        }
        return null;
    }

    private void removeUnsentAgreementParams(Context context) {
        if (context != null) {
            SharedPreferences preferences = MRGService.getSharedPreferences(context, "mrgsgdpr");
            SharedPreferences.Editor ed = preferences.edit();

            // Both keys are removed together after a successful resend.
            ed.remove("agreementParams");
            ed.remove("agreementPostParams");
            ed.apply();
        }
    }

    /**
     * Automatically choose correct agreement depending on current settings and show it in {@link Activity}
     */
    public void showDefaultAgreementAtActivity(Activity activity, String appId) {
        // With no activity, the error is logged and reported only when a delegate is set; either
        // way nothing is shown.
        if (activity == null) {
            if (_delegate != null) {
                MRGSLog.error("showDefaultAgreementAtActivity activity is null");
                _delegate.errorShowingAgreement();
            }
            return;
        }
        MRGService.setAppContext(activity.getApplicationContext());
        _activity = activity;

        String fileName;
        // A stored -1 means no earlier consent, so the first-time page is chosen rather than an
        // update page.
        int agreedVersion = getAgreedVersion(activity);

        _advertisingAccepted = isAdvertisingAccepted(activity);

        // Example: stored 2 with current 3 gives update, while stored -1 does not. Stored 3 with
        // current 3 still picks a first-time page, but the internal method then skips showing
        // because that version is already agreed.
        boolean update = agreedVersion != -1 && _agreementVersion > agreedVersion;

        // For a due update, a user who already accepted advertising gets the plain update page.
        // Example: stored 2, current 3 and advertising false gives
        // mrgsgdpr_update_advertising.html.
        if (_askForAdvertising) {
            if (update) {
                fileName = !_advertisingAccepted ? "mrgsgdpr_update_advertising.html" : "mrgsgdpr_update.html";
            } else {
                fileName = "mrgsgdpr_advertising.html";
            }
        } else {
            if (update) {
                fileName = "mrgsgdpr_update.html";
            } else {
                fileName = "mrgsgdpr.html";
            }
        }

        showAgreementAtActivity(activity, appId, fileName, _agreementVersion);
    }

    @Override
    public void showAgreementAtActivity(final Activity activity, final String appId, final String filePath, final int agreementVersion) {
        // A null activity goes on to the internal method, which reports it to the delegate.
        if (activity != null) {
            MRGService.setAppContext(activity.getApplicationContext());
        }
        // The checks and the page start all run on the UI thread, and this method returns at once.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                showAgreementAtActivityInternal(activity, appId, filePath, agreementVersion);
            }
        });
    }

    private void showAgreementAtActivityInternal(final Activity activity, final String appId, final String filename, final int agreementVersion) {
        // appId is also stored before the checks, so a call that then fails still changes what
        // later reports send.
        _appId = appId;
        _agreementVersion = agreementVersion;

        if (activity == null) {
            MRGSLog.error("showDefaultAgreementAtActivity activity is null");
            if (_delegate != null) {
                _delegate.errorShowingAgreement();
            }
            return;
        }
        _activity = activity;

        if (filename == null) {
            MRGSLog.error("showDefaultAgreementAtActivity filename is null");
            if (_delegate != null) {
                _delegate.errorShowingAgreement();
            }
            return;
        }

        // Already agreed to this version or a later one: the delegate gets the cached advertising
        // flag at once, and nothing is saved or sent. That flag is refreshed only by
        // showDefaultAgreementAtActivity.
        if (!needToShowAgreementForVersion(activity, agreementVersion)) {
            MRGSLog.vp("showAgreementAtActivity no need to show agreement");
            if (_delegate != null) {
                _delegate.userHasAcceptedGDPR(_advertisingAccepted);
            }
            return;
        }

        // The locale country is tried first; the server is asked only when that country is not in
        // the list.
        _country = getLocalCountry();

        if (_onlyEU) {
            if (isEU(_country)) {
                showAgreementFromFile(activity, filename);
            } else {
                // ServerCountryRequest delivers this callback on the UI thread.
                ServerCountryRequest countryRequest = new ServerCountryRequest(
                        appId, new ServerCountryRequest.ResponseListener() {
                    @Override
                    public void onCountryRequest(String country) {
                        if (country != null) {
                            // The server's country takes precedence over the device locale
                            _country = country;
                            if (isEU(_country)) {
                                showAgreementFromFile(activity, filename);
                            } else {
                                // Outside the list no page is shown. Consent is recorded with
                                // fromDialog false and the advertising flag equal to
                                // _askForAdvertising, and the delegate is told.
                                userHasAcceptedGDPR(_askForAdvertising, false);
                            }
                        } else {
                            // If no communication with server
                            showAgreementFromFile(activity, filename);
                        }
                    }
                });

                countryRequest.execute();
            }
        } else {
            showAgreementFromFile(activity, filename);
        }
    }

    private void showAgreementFromFile(Activity activity, String filename) {
        // A finishing activity, or any throwable while building or starting the page, ends in
        // errorShowingAgreement on the delegate instead of a result.
        if (activity != null && !activity.isFinishing()) {
            try {
                // The receiver's handler is on the main looper, so the result is handled on the
                // main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                MRGSGDPRActivity.Builder builder = new MRGSGDPRActivity.Builder();
                builder.setFileName(filename);
                builder.setWebViewColor(_backgroundColor);
                builder.setResultReceiver(new GDPRResultReceiver(handler));
                builder.setLanguage(language);
                MRGSGDPRActivity.showGDPR(activity, builder);
            } catch (Throwable ex) {
                MRGSLog.error("showDefaultAgreementAtActivity can not read input stream");
                if (_delegate != null) {
                    _delegate.errorShowingAgreement();
                }
            }
        } else if (_delegate != null) {
            _delegate.errorShowingAgreement();
        }
    }

    private String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The locale language is sent in the report and is independent of the language field used for
     * the page.
     */
    private String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private boolean isEU(String countryCode) {
        MRGSLog.vp("MRGSGDPR isEU: " + countryCode);
        // A set is rebuilt on each call, and lookup is an exact, case-sensitive match.
        TreeSet<String> europeanUnionCountryCodes = new TreeSet<>(Arrays.asList(countryCodes));
        return europeanUnionCountryCodes.contains(countryCode);
    }

    /**
     * Retries the one stored report, and sends nothing when no GET params are stored. On failure
     * the params stay stored, so a later call can retry them.
     */
    public void resendUserAcceptedAgreement(final Context context) {
        MRGSPair<MRGSMap, MRGSMap> pair = getUnsentAgreementParams(context);
        if (pair != null && pair.first != null) {
            UserAcceptedRequest request = new UserAcceptedRequest(new UserAcceptedRequest.UserAcceptedRequestListener() {
                @Override
                public void onUserAcceptanceSent(boolean success) {
                    if (success) {
                        removeUnsentAgreementParams(context);
                    }
                }
            });
            request.execute(pair.first, pair.second);
        }
    }

    /**
     * Waits for the open UDID callback, then builds and sends the report off the UI thread.
     */
    private void sendUserAcceptedAgreement(final Context context, final int agreementVersion, final boolean advertisingAccepted, final String country, final boolean fromDialog) {
        MRGService.setAppContext(context.getApplicationContext());
        MRGSDevice.instance().getOpenUDID(new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                sendUserAcceptedAgreementInBackground(context, agreementVersion, advertisingAccepted, country, fromDialog, openUDID);
            }
        });
    }

    private void sendUserAcceptedAgreementInBackground(final Context context, final int agreementVersion, final boolean advertisingAccepted, final String country, final boolean fromDialog, final String openUDID) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                final MRGSMap getParams = new MRGSMap();
                final MRGSMap postParams = new MRGSMap();

                // Reuses the cached GDPR hash when present; otherwise a fresh id is generated for
                // this report.
                Optional<String> savedHash = MRGSIDCache.getGDPRHash();
                String hash = savedHash.isPresent() ? savedHash.get() : MRGS.generateUniqueId();

                String appVersionString = MRGSApplication.instance().getApplicationVersion();
                String appName = MRGSApplication.instance().getApplicationBundleName();
                String idfa = MRGSDevice.instance().getAdvertisingId();
                String appId = _appId;
                String lang = getLocalLanguage();
                int time = MRGS.timeUnix();
                // Accepted advertising gives sendEmail 1, and an answer from the page gives dialog
                // 1; otherwise each is 0.
                int sendEmail = advertisingAccepted ? 1 : 0;
                int dialog = fromDialog ? 1 : 0;

                getParams.addObject("action", "mrgsgdpr");
                getParams.addObject("agreementVersion", agreementVersion);
                getParams.addObject("hash", hash);
                getParams.addObject("appVersion", appVersionString);
                getParams.addObject("appName", appName);

                // Device ids go in the POST body rather than in the query string.
                postParams.addObject("openUDID", openUDID);
                postParams.addObject("idfa", idfa);

                getParams.addObject("appId", appId);
                getParams.addObject("language", lang);
                getParams.addObject("country", country);
                getParams.addObject("time", time);
                getParams.addObject("sendEmail", sendEmail);
                getParams.addObject("dialog", dialog);

                MRGSLog.vp("MRGSGDPR sendUserAcceptedAgreement: " + getParams);
                // On failure these exact params are saved so resendUserAcceptedAgreement can
                // replay them. On success any older saved pair is left as it is.
                UserAcceptedRequest request = new UserAcceptedRequest(new UserAcceptedRequest.UserAcceptedRequestListener() {
                    @Override
                    public void onUserAcceptanceSent(boolean success) {
                        if (!success) {
                            saveAgreementParams(context, getParams, postParams);
                        }
                    }
                });
                request.execute(getParams, postParams);
            }
        });
    }

    /**
     * From MRGSGDPRDelegate
     */
    @Override
    public void userHasAcceptedGDPR(boolean advertisingAccepted) {
        MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR advertising: " + advertisingAccepted);
        // Results from the agreement activity count as dialog answers.
        userHasAcceptedGDPR(advertisingAccepted, true);
    }

    private void userHasAcceptedGDPR(boolean advertisingAccepted, boolean fromDialog) {
        // Advertising consent is sticky: when the cached flag is true, a false answer is recorded
        // as true.
        if (_advertisingAccepted) {
            advertisingAccepted = true;
        }
        // Local state is saved (when _activity is set) before the report starts and before the
        // delegate is called.
        saveAdvertisingAccepted(advertisingAccepted);
        saveAgreedVersion(_agreementVersion);
        sendUserAcceptedAgreement(_activity, _agreementVersion, advertisingAccepted, _country != null ? _country : getLocalCountry(), fromDialog);
        if (_delegate != null) {
            _delegate.userHasAcceptedGDPR(advertisingAccepted);
        } else {
            MRGSLog.vp("MRGSGDPR userHasAcceptedGDPR delegate is null");
        }
    }

    public void errorShowingAgreement() {
        // GDPRResultReceiver also calls this for any result other than RESULT_OK.
        MRGSLog.error("MRGSGDPR Error showing dialog");
        if (_delegate != null) {
            _delegate.errorShowingAgreement();
        }
    }

    public void checkIfUserGetsUnderGDPR(Context context, String appId, final MRGSGDPR.MRGSGDPRAsyncStatus completion) {
        // With a null completion nothing happens beyond setting the app context. A listed locale
        // country answers true synchronously. Otherwise the server's answer arrives on the UI
        // thread, and the result is true when the server gives none.
        MRGService.setAppContext(context.getApplicationContext());

        if (completion != null) {
            _country = getLocalCountry();

            if (isEU(_country)) {
                completion.onAsyncStatus(true);
            } else {
                ServerCountryRequest request = new ServerCountryRequest(appId, new ServerCountryRequest.ResponseListener() {
                    @Override
                    public void onCountryRequest(String country) {
                        if (country != null) {
                            // Я верю в ответ, не верю в язык
                            _country = country;

                            completion.onAsyncStatus(isEU(_country));
                        } else {
                            // Если связи с сервером нет
                            completion.onAsyncStatus(true);
                        }
                    }
                });

                request.execute();
            }
        }
    }

    public void shouldShowGDPRForVersion(Context context, String appId, int agreementVersion, boolean onlyEU, final MRGSGDPRAsyncStatus completion) {
        // Example: stored 1, requested 2 and onlyEU false answers true at once, while stored 2,
        // requested 2 answers false with no country lookup. A null completion does nothing.
        if (completion != null) {
            if (needToShowAgreementForVersion(context, agreementVersion)) {
                if (onlyEU) {
                    // Если нужно проверить страну
                    checkIfUserGetsUnderGDPR(context, appId, completion);
                } else {
                    completion.onAsyncStatus(true);
                }
            } else {
                completion.onAsyncStatus(false);
            }
        }
    }

    @Override
    public void setUserHasAcceptedAgreementWithVersion(Context context, int agreementVersion, boolean advertisingAccepted, boolean fromDialog, String appId) {
        // Records consent without a page, using the given context instead of _activity, so it
        // works before any show call.
        _appId = appId;
        // Advertising is sticky as in userHasAcceptedGDPR, but here a true value already saved on
        // disk also counts.
        if (_advertisingAccepted || isAdvertisingAccepted(context)) {
            advertisingAccepted = true;
        }
        _agreementVersion = agreementVersion;
        saveAdvertisingAccepted(context, advertisingAccepted);
        saveAgreedVersion(context, _agreementVersion);
        // fromDialog is sent as the dialog flag (1 or 0).
        sendUserAcceptedAgreement(context, _agreementVersion, advertisingAccepted, _country != null ? _country : getLocalCountry(), fromDialog);
    }

    @Override
    public List<String> getSupportedLocalizations(Context context) {
        return getSupportedLanguagesInternal(context);
    }

    /**
     * Each list element is cast to a map and its language entry is taken, skipping empty or
     * missing ones. A missing or unreadable asset gives an empty list.
     */
    static List<String> getSupportedLanguagesInternal(Context context) {
        List<String> languages = new ArrayList<>();
        Optional<MRGSList> optionalListOfTranslations = getGDPRTranslation(context);
        if (optionalListOfTranslations.isPresent()) {
            MRGSList listOfTranslations = optionalListOfTranslations.get();
            for (Object translationObject : listOfTranslations) {
                MRGSMap translation = (MRGSMap) translationObject;
                String language = (String) translation.get("language", "");
                if (!MRGSStringUtils.isEmpty(language)) {
                    languages.add(language);
                }
            }
        }
        return languages;
    }

    static Optional<MRGSList> getGDPRTranslation(Context context) {
        // Any failure while opening, reading or parsing is logged and gives an empty Optional, and
        // so does an empty file.
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(LANGS_FILE);
            String data = MRGSStreamUtils.streamToString(is);
            if (!MRGSStringUtils.isEmpty(data)) {
                return Optional.ofNullable(MRGSJson.listWithString(data));
            }
        } catch (Exception e) {
            MRGSLog.error("Can not open gdpr file", e);
        }
        return Optional.empty();
    }

    @Override
    public void setLocalizationLanguage(String language) {
        // Takes effect on the next page shown; a page that is already open keeps its language.
        this.language = language;
    }

    /**
     * An inner class, so results go back to the same instance, delegate and state as the show
     * call.
     */
    private final class GDPRResultReceiver extends ResultReceiver {
        public GDPRResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only RESULT_OK counts as consent; a missing bundle or key means advertising was
            // declined.
            if (resultCode == Activity.RESULT_OK) {
                boolean adsAccepted = false;
                if (resultData != null) {
                    adsAccepted = resultData.getBoolean(ADVERTISING_ACCEPT_RESULT, false);
                }
                userHasAcceptedGDPR(adsAccepted);
            } else {
                errorShowingAgreement();
            }
        }
    }
}
