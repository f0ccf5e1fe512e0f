/*
 * Reads the GDPR hash from the SDK's "mrgservice" preferences through the context MRGService
 * keeps; an absent key gives an empty Optional, not null, so callers check isPresent before get.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Ids that the SDK keeps in its preferences.
 */
public class MRGSIDCache {

    private static final String GDPR_HASH_KEY = "gdprHash";

    /**
     * @return the GDPR hash kept in the SDK's preferences, empty when there is none.
     */
    public static Optional<String> getGDPRHash() {
        return Optional.ofNullable(MRGService.getSharedPreferences(MRGService.getAppContext(), MRGService.PREFERENCES)
                .getString(GDPR_HASH_KEY, null));
    }
}
