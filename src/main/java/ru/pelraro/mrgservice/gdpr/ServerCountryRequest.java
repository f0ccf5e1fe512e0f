/*
 * Looks up the user's country from the geo host on a background thread and hands the result to the
 * listener on the UI thread. The listener gets null when there is no answer: no network, a status
 * other than 200, an empty or non-JSON body, a missing country key, or an error thrown during the
 * call. Callers treat that null as their cue for a fallback.
 */
package ru.pelraro.mrgservice.gdpr;

import android.text.TextUtils;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;

class ServerCountryRequest {

    private ResponseListener listener;
    private String appId;

    ServerCountryRequest(String appId, ResponseListener listener) {
        this.appId = appId;
        this.listener = listener;
    }

    void execute() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                String country = null;
                // With no reachability, no request is made and null is passed on.
                if (MRGSDevice.instance().getReachability() > 0) {
                    MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getGEO());

                    // Five-second connect and read limits keep a slow network from holding up the
                    // decision for long.
                    client.setConnectionTimeout(5000);
                    client.setSocketTimeout(5000);
                    try{
                        client.Execute(MRGSRestClient.RequestMethod.GET);

                        if (client.getResponseCode() == 200) {
                            String data = client.getResponse();
                            if (!TextUtils.isEmpty(data)) {
                                MRGSMap geoJson = MRGSJson.mapWithString(data);
                                if(geoJson != null) {
                                    country = (String)geoJson.get("country");
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        MRGSLog.error("Fail to check user tickets in My.com support");
                    }
                }
                onCountryReceived(country);
            }
        });
    }

    private void onCountryReceived(final String country) {
        // The listener runs on the UI thread, so callers can open activities directly from it.
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCountryRequest(country);
                }
            }
        });
    }

    public interface ResponseListener {
        void onCountryRequest(String country);
    }
}
