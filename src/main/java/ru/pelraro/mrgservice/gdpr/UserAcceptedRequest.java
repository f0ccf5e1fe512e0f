/*
 * Sends one consent report to the GDPR host on a background thread, then tells the listener on the
 * UI thread whether a 200 reply came back. GET params become the query string, POST params are
 * added as request params, and the app name is sent as the User-Agent header.
 */
package ru.pelraro.mrgservice.gdpr;

import java.util.Map;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class UserAcceptedRequest {
    interface UserAcceptedRequestListener {
        void onUserAcceptanceSent(boolean success);
    }

    private final UserAcceptedRequestListener _listener;

    UserAcceptedRequest(UserAcceptedRequestListener listener) {
        _listener = listener;
    }

    void execute(final MRGSMap getParams, final MRGSMap postParams) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                // Stays false when the device is unreachable, when an error is thrown, or on any
                // status other than 200, and the listener cannot tell these cases apart.
                boolean sent = false;
                if (MRGSDevice.instance().getReachability() > 0) {
                    try {
                        // Null GET params give an empty query, so the URL ends in a bare question
                        // mark.
                        String getString = (getParams != null) ? MRGS.formatForHTTP(getParams, null) : "";

                        MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getGDPR() + "?" + getString);

                        if (postParams != null) {
                            for (Map.Entry<Object, Object> entry : postParams.entrySet()) {
                                // Keys and values are cast to String; a non-string value throws,
                                // and the catch turns that into a failed send.
                                client.AddParam((String) entry.getKey(), (String) entry.getValue());
                            }
                        }

                        String appName = MRGSApplication.instance().getApplicationBundleName();
                        // An empty bundle name falls back to a fixed label so the header is never
                        // empty.
                        if (MRGSStringUtils.isEmpty(appName)) {
                            appName = "Unknown MRGS Application";
                        }
                        client.AddHeader("User-Agent", appName);

                        client.Execute(MRGSRestClient.RequestMethod.POST);
                        sent = client.getResponseCode() == 200;
                    } catch (Throwable ex) {
                        MRGSLog.error("Failed to check user tickets in My.com support");
                    }
                }
                onServerResponse(sent);
            }
        });
    }

    private void onServerResponse(final boolean success) {
        // Delivering on the UI thread means the caller's follow-up work, such as saving or
        // clearing stored params, also runs there.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (_listener != null) {
                    _listener.onUserAcceptanceSent(success);
                }
            }
        });
    }
}
