package ru.pelraro.mrgservice;

/**
 * Класс версий модуля.
 */
public class MRGSGDPRVersion {

    /**
     * Версия Framework'а.
     */
    public static final String FRAMEWORK_VERSION = "4.1.6";

    /**
     * Номер сборки.
     */
    public static final String FRAMEWORK_BUILD = "11248";

    /**
     * Версия протокола.
     */
    public static final String PROTOCOL_VERSION = "1.0";
}
