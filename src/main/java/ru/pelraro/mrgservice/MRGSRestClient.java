/*
 * Collects a URL, timeouts, headers and form fields; Execute then makes one blocking
 * HttpURLConnection request and stores the status code and body for getResponseCode and
 * getResponse. The fields are sent only for POST, encoded by MRGS.formatForHTTP; a GET sends none
 * of them. Read the results only after Execute: before it the code is 0 and the response null.
 * Execute throws IOException when connecting or reading fails.
 */
package ru.pelraro.mrgservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;

/**
 * One HTTP request on HttpURLConnection: form fields from AddParam go in a POST body.
 */
public class MRGSRestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    private final String url;
    private final MRGSMap params = new MRGSMap();
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Both timeouts are in milliseconds; left at 0, HttpURLConnection waits without limit.
     */
    private int connectionTimeout;
    private int socketTimeout;
    private int responseCode;
    private String response;

    public MRGSRestClient(String url) {
        this.url = url;
    }

    public void setConnectionTimeout(int timeout) {
        connectionTimeout = timeout;
    }

    public void setSocketTimeout(int timeout) {
        socketTimeout = timeout;
    }

    public void AddParam(String name, String value) {
        params.addObject(name, value);
    }

    public void AddHeader(String name, String value) {
        headers.put(name, value);
    }

    public void Execute(RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(socketTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == RequestMethod.POST) {
                String body = MRGS.formatForHTTP(params, null);
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type added
                // with AddHeader.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            responseCode = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; then
            // response is null but responseCode is still set.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = in != null ? MRGSStreamUtils.streamToString(in) : null;
        } finally {
            // This runs even when a write or read throws, so the connection is always released.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
