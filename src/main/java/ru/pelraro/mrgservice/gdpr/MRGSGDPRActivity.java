/*
 * Shows the GDPR agreement as a full-screen dialog fragment holding a WebView. showGDPR packs the
 * file name, language, background color and a ResultReceiver into arguments through Builder, and
 * onCreate unpacks them. onCreateView reads the HTML template from assets, swaps its placeholder
 * tokens for strings in the chosen language, and loads it. The page reports a choice by navigating
 * to an about:blank URL with checkbox markers, which SupportWebViewClient turns into acceptance.
 * Acceptance, back press, missing arguments or file, and load errors all end in a single result to
 * the receiver, guarded by mAlreadyDismissed, followed by dismiss().
 */
package ru.pelraro.mrgservice.gdpr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.mrgsgdpr.R;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class MRGSGDPRActivity extends DialogFragment {
    /**
     * Argument keys shared by Builder.build and extractDataFromArguments; both sides must use the
     * same names.
     */
    private static final String FILE_KEY = "GDPR_FILE";
    private static final String LANGUAGE_KEY = "LANGUAGE";
    private static final String RECEIVER_KEY = "GDPR_RESULT_RECEIVER";
    private static final String COLOR_KEY = "WEBVIEW_BACKGROUND";

    /**
     * Placeholder tokens in the HTML template. translateText replaces each one with the value
     * stored under the matching snake_case key of the language's translation map.
     */
    private static final String GDPR_HEADER = "$GDPR_HEADER$";
    private static final String GDPR_UPDATE_HEADER = "$GDPR_UPDATE_HEADER$";
    private static final String GDPR_TEXT = "$GDPR_TEXT$";
    private static final String GDPR_UPDATE_TEXT = "$GDPR_UPDATE_TEXT$";
    private static final String GDPR_UPDATE_CHECKBOX = "$GDPR_UPDATE_CHECK_BOX$";
    private static final String GDPR_ADVERTISING_TEXT = "$GDPR_ADVERTISING_TEXT$";
    private static final String GDPR_ADVERTISING_CHECK_BOX = "$GDPR_ADVERTISING_CHECK_BOX$";
    private static final String GDPR_SUBMIT_BUTTON = "$GDPR_SUBMIT_BUTTON$";
    private static final String GDPR_CONTINUE_BUTTON = "$GDPR_CONTINUE_BUTTON$";

    private static final FrameLayout.LayoutParams MATCH = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private static final String ERROR_BUTTON_DEFAULT = "OK";
    /**
     * Navigations whose URL starts with this prefix are treated as answers from the page, not as
     * links to open outside.
     */
    private static final String ANSWER_URL_PREFIX = "about:blank";

    private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Set by the first accept or cancel. Later calls do nothing, so the receiver gets at most one
     * result.
     */
    private boolean mAlreadyDismissed;
    private int mBackgroundColor;
    /**
     * Volatile and checked again by the delayed runnable in setProgress, so switching back to
     * progress cancels a pending reveal.
     */
    private volatile boolean mInProgress;
    private ResultReceiver resultReceiver;
    private boolean userAcceptedGDPR;
    private boolean withAdvertising;
    private boolean mPageLoaded = false;
    private String gdprFileName;
    /**
     * Kept when the argument language is empty or not in the supported list.
     */
    private String language = "en";

    /**
     * Collects dialog parameters, and build() turns them into the argument Bundle. The setters are
     * package-private, so only this package fills it.
     */
    public static class Builder {
        private String fileName;
        private ResultReceiver resultReceiver;
        private String language;
        private int webViewColor;

        void setFileName(String fileName) {
            this.fileName = fileName;
        }

        void setWebViewColor(int webViewColor) {
            this.webViewColor = webViewColor;
        }

        void setResultReceiver(ResultReceiver receiver) {
            this.resultReceiver = receiver;
        }

        void setLanguage(String language) {
            this.language = language;
        }

        Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putString(FILE_KEY, fileName);

            // A null language is left out, so extractDataFromArguments reads null and keeps the
            // default.
            if (language != null) {
                bundle.putString(LANGUAGE_KEY, language);
            }

            // The color is always stored, so an unset color arrives as 0. The Color.BLACK fallback
            // in extractDataFromArguments never applies to bundles built here.
            bundle.putInt(COLOR_KEY, webViewColor);
            bundle.putParcelable(RECEIVER_KEY, resultReceiver);
            return bundle;
        }
    }

    /**
     * Makes a new fragment on each call and shows it through the activity's framework
     * FragmentManager under the tag "MRGSGDPR".
     */
    public static void showGDPR(Activity activity, Builder params) {
        FragmentManager fm = activity.getFragmentManager();
        MRGSGDPRActivity dialogFragment = new MRGSGDPRActivity();
        dialogFragment.setArguments(params.build());
        dialogFragment.show(fm, "MRGSGDPR");
    }

    /**
     * Copies the arguments into fields. It returns true only when both the file name and the
     * receiver are present; onCreate cancels otherwise.
     */
    private boolean extractDataFromArguments(@Nullable Bundle arguments) {
        gdprFileName = arguments.getString(FILE_KEY);
        resultReceiver = arguments.getParcelable(RECEIVER_KEY);

        String tmpLanguage = arguments.getString(LANGUAGE_KEY);
        // An empty or unsupported language leaves the current value in place, which starts as
        // "en".
        if (isLanguageSupported(tmpLanguage)) {
            language = tmpLanguage;
        }

        mBackgroundColor = arguments.getInt(COLOR_KEY, Color.BLACK);

        // Если файл и получатель результата существуют.
        return gdprFileName != null && resultReceiver != null;
    }


    /**
     * Checks whether the code is in the list that MRGSGDPRImpl reports for this activity.
     * List.contains matches case-sensitively, while getTranslationForLanguage ignores case.
     */
    private boolean isLanguageSupported(String language) {
        if (MRGSStringUtils.isEmpty(language)) {
            return false;
        }

        List<String> supportedLanguages = MRGSGDPRImpl.getSupportedLanguagesInternal(getActivity());
        return supportedLanguages.contains(language);
    }

    /**
     * Reads the whole asset into a string. Any failure, including a missing file, is logged and
     * gives an empty Optional, which onCreateView treats as a cancel.
     */
    private Optional<String> getGdprDataFromFile(String fileName) {
        try {
            AssetManager am = getActivity().getAssets();
            InputStream is = am.open(fileName);
            return Optional.ofNullable(MRGSStreamUtils.streamToString(is));
        } catch (Exception e) {
            MRGSLog.error("Can not open gdpr file", e);
        }

        return Optional.empty();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MRGSLog.vp("MRGSGDPRDialog Activity onCreate");
        mAlreadyDismissed = false;

        boolean argumentsExtracted = extractDataFromArguments(getArguments());
        // Если не удалось достать данные, отмечаем как "пользователь отменил гдпр".
        if (!argumentsExtracted) {
            // The receiver may be null here. sendResult then sends nothing, but dismiss() still
            // runs.
            userHasCanceledGDPR();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press is routed to userHasCanceledGDPR, so leaving the dialog reaches the receiver
        // as a cancel.
        return new Dialog(getActivity(), R.style.GDPRTheme) {
            @Override
            public void onBackPressed() {
                userHasCanceledGDPR();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The WebView stays invisible under the progress bar until onPageFinished starts the
        // delayed reveal.
        FrameLayout content = createRootLayout(inflater.getContext());
        addWebView(content);
        addProgressBar(content);
        setProgress(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // This enforces software rendering
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        Optional<String> data = getGdprDataFromFile(gdprFileName);

        if (data.isPresent()) {
            // Translation is optional. If no entry matches the language, the template is loaded
            // with its placeholders unchanged.
            Optional<MRGSList> translationList = MRGSGDPRImpl.getGDPRTranslation(getActivity());
            Optional<MRGSMap> translationData = getTranslationForLanguage(translationList, language);

            String text;

            if (translationData.isPresent()) {
                text = translateText(data.get(), translationData.get());
            } else {
                text = data.get();
            }

            loadData(text);
        } else {
            // Posted, so that the dialog exists when it is dismissed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    userHasCanceledGDPR();
                }
            });
        }

        return content;
    }

    /**
     * Builds the root view with the chosen background. From KitKat on, it reapplies the
     * full-screen flags on every window focus change.
     */
    private FrameLayout createRootLayout(Context context) {
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(mBackgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            content.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    setFullScreenMode();
                }
            });
        }

        return content;
    }

    /**
     * Hides the status and navigation bars and lays content out behind them, adding sticky
     * immersive mode from KitKat. It needs getDialog() to return the dialog created in
     * onCreateDialog.
     */
    private void setFullScreenMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Returns the first item whose "language" entry equals the requested code, ignoring case. An
     * item without the entry compares as "" and never matches, since language is never empty. Each
     * item must be an MRGSMap with a String under "language", or the cast throws.
     */
    private Optional<MRGSMap> getTranslationForLanguage(Optional<MRGSList> translationList,
                                                        String language) {
        if (!translationList.isPresent()) {
            return Optional.empty();
        }

        MRGSList items = translationList.get();

        for (Object item : items) {
            MRGSMap translationUnit = (MRGSMap) item;

            String langKey = (String) translationUnit.get("language", "");

            if (langKey.equalsIgnoreCase(language)) {
                return Optional.of(translationUnit);
            }
        }

        return Optional.empty();
    }

    private String translateText(String gdprText, MRGSMap translation) {
        // Substitution runs only when the template holds one of the two header tokens; otherwise
        // the text is returned unchanged even if other tokens are present.
        if (gdprText.contains(GDPR_HEADER) || gdprText.contains(GDPR_UPDATE_HEADER)) {
            List<MRGSPair<String, String>> match = Arrays.asList(
                    new MRGSPair<>(GDPR_HEADER, "gdpr_header"),
                    new MRGSPair<>(GDPR_UPDATE_HEADER, "gdpr_update_header"),
                    new MRGSPair<>(GDPR_TEXT, "gdpr_text"),
                    new MRGSPair<>(GDPR_UPDATE_TEXT, "gdpr_update_text"),
                    new MRGSPair<>(GDPR_UPDATE_CHECKBOX, "gdpr_update_check_box"),
                    new MRGSPair<>(GDPR_ADVERTISING_TEXT, "gdpr_advertising_text"),
                    new MRGSPair<>(GDPR_ADVERTISING_CHECK_BOX, "gdpr_advertising_check_box"),
                    new MRGSPair<>(GDPR_SUBMIT_BUTTON, "gdpr_submit_button"),
                    new MRGSPair<>(GDPR_CONTINUE_BUTTON, "gdpr_continue_button")
            );

            // Replaces every occurrence of each token. For example, each "$GDPR_TEXT$" becomes the
            // map's "gdpr_text" value.
            for (MRGSPair<String, String> pair : match) {
                gdprText = gdprText.replace(pair.first, (String) translation.get(pair.second));
            }
        }

        return gdprText;
    }

    /**
     * Only the accept and cancel paths call this, after they set both flags, so the bundle carries
     * the final answer.
     */
    private void sendResult() {
        Bundle b = new Bundle();
        b.putBoolean(MRGSGDPRImpl.ADVERTISING_ACCEPT_RESULT, withAdvertising);
        // RESULT_OK is sent only after acceptance. On cancel the bundle carries false. Without a
        // receiver (missing arguments) there is nobody to tell.
        if (resultReceiver != null) {
            resultReceiver.send(userAcceptedGDPR ? Activity.RESULT_OK : Activity.RESULT_CANCELED, b);
        }
    }

    /**
     * The guard makes repeated answer navigations produce one result. Loading stops before the
     * result goes out, and then the dialog is dismissed.
     */
    private void userHasAcceptedGDPR(boolean withAdvertising) {
        if (!mAlreadyDismissed) {
            mAlreadyDismissed = true;

            mWebView.stopLoading();
            this.withAdvertising = withAdvertising;
            this.userAcceptedGDPR = true;
            sendResult();
            dismiss();
        }
    }

    /**
     * Reached from back press, missing arguments, a missing file and load errors. Both flags are
     * forced false, so the receiver also sees advertising as refused.
     */
    private void userHasCanceledGDPR() {
        if (!mAlreadyDismissed) {
            mAlreadyDismissed = true;

            // Null when onCreate cancels, before the view exists.
            if (mWebView != null) {
                mWebView.stopLoading();
            }
            this.withAdvertising = false;
            this.userAcceptedGDPR = false;
            sendResult();
            dismiss();
        }
    }

    /**
     * Builds the WebView that renders the agreement. Page scripts can run, links go through
     * SupportWebViewClient, and console output goes to the log through SupportWebChromeClient.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void addWebView(ViewGroup content) {
        mWebView = new WebView(content.getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new SupportWebViewClient());
        mWebView.setWebChromeClient(new SupportWebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A minimum of 1 keeps the WebView from enlarging small text that the page sets itself.
        mWebView.getSettings().setMinimumFontSize(1);
        mWebView.getSettings().setMinimumLogicalFontSize(1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        mWebView.setLayoutParams(MATCH);
        content.addView(mWebView);
    }

    private void addProgressBar(ViewGroup content) {
        mProgress = new ProgressBar(content.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mProgress.setLayoutParams(layoutParams);
        content.addView(mProgress);
    }

    /**
     * Turning progress on takes effect at once. Turning it off waits 50 ms and is skipped if
     * progress came back on in the meantime.
     */
    private void setProgress(boolean progress) {
        mInProgress = progress;

        if (progress) {
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInProgress) {
                        mProgress.setVisibility(View.INVISIBLE);
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    private void loadData(final String data) {
        // The HTML is loaded from a string, not a URL, and its navigations still pass through
        // SupportWebViewClient.
        mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * The exception goes no further than here. While the dialog is open, any load error becomes a
     * cancel, moved to the main thread because dismissing touches views.
     */
    private void handleError(final Exception ex) {
        if (mAlreadyDismissed) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userHasCanceledGDPR();
            }
        });
    }

    /**
     * Runs at once when already on the main thread; otherwise it posts to the main looper and runs
     * later.
     */
    private void runOnUiThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(mainLooper);
            mainHandler.post(runnable);
        }
    }

    private class SupportWebViewClient extends WebViewClient {

        /**
         * Answer URLs return false, so the WebView loads the blank page itself after the answer is
         * handled. Any other URL opens outside through ACTION_VIEW, and the WebView stays on the
         * agreement.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(ANSWER_URL_PREFIX)) {
                dismissIfNeeded(url);
                return false;
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                return true;
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Marks the page as loaded and starts the delayed reveal of the WebView.
         */
        public void onPageFinished(WebView view, String url) {
            mPageLoaded = true;
            super.onPageFinished(view, url);
            setProgress(false);
        }

        /**
         * Any error reported through this callback cancels the dialog through handleError, with
         * the description and code joined into the message.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleError(new IOException(description + " (" + errorCode + ")"));
        }

        /**
         * Searches the URL as plain text. With "checkboxAgree" the user accepts, and
         * "checkboxContact" also accepts advertising. For example,
         * about:blank?checkboxAgree&checkboxContact accepts with advertising, and a URL without
         * "checkboxAgree" does nothing and leaves the dialog open.
         */
        private void dismissIfNeeded(String url) {
            boolean isAgree = url.contains("checkboxAgree");
            boolean isContact = url.contains("checkboxContact");

            if (isAgree) {
                userHasAcceptedGDPR(isContact);
            }
        }
    }

    private class SupportWebChromeClient extends WebChromeClient {

        /**
         * Sends page console output to the verbose log as "LEVEL - message".
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String format = String.format("%s - %s", consoleMessage.messageLevel(), consoleMessage.message());
            MRGSLog.vp("MRGSGDPR Console " + format);
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
