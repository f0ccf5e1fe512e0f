/*
 * Builds endpoint addresses by appending fixed paths to the base from the start settings; nothing
 * is trimmed, so a base B gives B + "/geo".
 */
package ru.pelraro.mrgservice;

/**
 * The server's endpoints, under the base address given to the SDK's start.
 */
public class MRGSHost {

    private final String baseUrl;

    MRGSHost(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Answers the user's country as {"country":"XX"}.
     */
    public String getGEO() {
        return baseUrl + "/geo";
    }

    /**
     * Takes the user's acceptance records.
     */
    public String getGDPR() {
        return baseUrl + "/gdpr";
    }
}
