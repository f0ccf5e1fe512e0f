package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

/**
 * Интерфейс для работы с GDPR.
 *
 * <p> Настройкой и отображением GDPR-соглашения занимается SDK.
 * В зависимости от <b> страны </b> пользователя на устройстве будет показано <b><i>non-GDPR</i> либо <i>GDPR</i></b> соглашение.
 */
public interface MRGSGDPR {

    /**
     * <i> Дефолтная </i> версия соглашения, она используется по умолчанию.
     */
    int CURRENT_AGREEMENT_DEFAULT_VERSION = 1;

    /**
     * Метод для установки цвета фона для dialog (WebView).
     *
     * <p> <b> Если данный метод не вызван, будет использован цвет по умолчанию. </b>
     *
     * @param r Красный.
     * @param g Зеленый.
     * @param b Синий.
     */
    void setBackgroundColor(int r, int g, int b);

    /**
     * Метод для установки делегата.
     *
     * @param delegate реализация делегата {@link MRGSGDPRDelegate}.
     */
    void setDelegate(MRGSGDPRDelegate delegate);

    /**
     * Метод используется для того, чтобы определить какое соглашение использовать:
     * <ul>
     *     <li> <b>true <i>— допустим только Европейский регламент о защите персональных данных. </i></b> </li>
     *     <li> <b>false <i>— допустим любой регламент о защите персональных данных. </i></b> </li>
     * </ul>
     *
     * @param onlyEU - <b>true</b> допустим только Европейский регламент, <b>false</b> допустим любой.
     */
    void onlyEU(boolean onlyEU);

    /**
     * <p> Метод используется для определения, какое соглашение пользователю показать —
     * <b><i>с возможностью показывать рекламу</i></b> или <b><i>без возможности показывать рекламу.</i></b>
     *
     * @param withAdvertising - <b>true</b> при использовании рекламы в вашем приложении, <b>false</b> при её отсутствии.
     */
    void withAdvertising(boolean withAdvertising);

    /**
     * Метод используется для получения версии подтвержденного пользователем соглашения.
     *
     * @param context любой контекст.
     */
    int getAgreedVersion(Context context);

    /**
     * <p> Метод для установки версии соглашения.
     *
     * <p> По умолчанию используется {@link #CURRENT_AGREEMENT_DEFAULT_VERSION}.
     *
     * @param version версия соглашения, показанная пользователю.
     */
    void setAgreementVersion(int version);

    /**
     * Метод для получения версии, которая была установлена.
     */
    int getAgreementVersion();

    /**
     * <p> Метод для показа соглашения из файла. Файл должен находиться в директории assets приложения.
     *
     * @param activity       Активность, в которой будет показано диалоговое окно с соглашением.
     * @param appId          идентификатор приложения, отправляемый на сервер вместе с ответом.
     */
    void showDefaultAgreementAtActivity(Activity activity, String appId);

    /**
     * <p> Метод для показа соглашения из файла {@code fileName} с версией {@code agreementVersion}.
     *
     * <p> Поддерживаемые языки можно получить через {@link MRGSGDPR#getSupportedLocalizations(Context)}.
     *
     * @param activity Активность, в которой будет показано диалоговое окно с соглашением.
     * @param appId идентификатор приложения, отправляемый на сервер вместе с ответом.
     * @param fileName файл с текстом соглашения.
     * @param agreementVersion версия соглашения, показанная пользователю.
     */
    void showAgreementAtActivity(Activity activity, String appId,
                                 String fileName,
                                 int agreementVersion);

    /**
     * <p>Метод асинхронно определяет, попадает ли пользователь под <b><i>GDPR</i></b>.
     *
     * @param context любой контекст (<b>не пустой</b>).
     * @param appId идентификатор приложения.
     * @param statusCallback ответ <b>true</b>/<b>false</b>.
     */
    void checkIfUserGetsUnderGDPR(Context context,
                                  String appId,
                                  MRGSGDPRAsyncStatus statusCallback);

    /**
     * <p>Метод асинхронно определяет, нужно ли показать пользователю соглашение указанной версии.
     *
     * @param context любой контекст (<b>не пустой</b>).
     * @param appId идентификатор приложения.
     * @param agreementVersion версия соглашения, которая должна быть подтверждена пользователем.
     * @param onlyEU <b>true</b> — проверить, попадает ли пользователь под <b><i>GDPR</i></b>, <b>false</b> — не проверять страну.
     * @param statusCallback ответ <b>true</b>/<b>false</b>.
     **/
    void shouldShowGDPRForVersion(Context context,
                                  String appId,
                                  int agreementVersion,
                                  boolean onlyEU,
                                  MRGSGDPRAsyncStatus statusCallback);

    /**
     * <p> Метод для записи ответа пользователя, который <b> согласился </b> на соглашение: <b><i>с возможностью показывать рекламу</i></b> или
     * <b><i>без возможности показывать рекламу</i></b>.
     *
     * <p> <b> Не устанавливайте </b> флаг того, что пользователь согласился с соглашением, <b> не</b> получив от него согласие.
     *
     * @param context       любой контекст.
     * @param appId         идентификатор приложения, отправляемый на сервер вместе с ответом.
     * @param advertisingAccepted <b> true </b> — пользователь согласился <b><i>с возможностью показывать рекламу</i></b>,
     *                      <b> false </b> — рекламная информация не может быть показана пользователю.
     * @param fromDialog    признак отправки ответа в реализованной в SDK версии соглашения.
     * @param agreementVersion версия соглашения. Например, {@link #CURRENT_AGREEMENT_DEFAULT_VERSION}
     */
    void setUserHasAcceptedAgreementWithVersion(Context context,
                                                int agreementVersion,
                                                boolean advertisingAccepted,
                                                boolean fromDialog,
                                                String appId);

    /**
     * <p> Метод возвращает список доступных локалей, которые можно установить для локализации текста GDPR.
     *
     * <p> Пример: english (en), russian (ru)
     *
     * @param context            контекст (<b>не пустой</b>).
     * @return список поддерживаемых локалей.
     */
    List<String> getSupportedLocalizations(Context context);

    /**
     * <p> Метод устанавливает язык локализации текста GDPR.
     *
     * @param language «выбранный» пользователем язык (<b> ISO 639-1 Alpha-2 </b>).
     */
    void setLocalizationLanguage(String language);

    /**
     * Factory для объекта.
     */
    abstract class MRGSGDPRFactory {
        /**
         * Process-wide instance returned by getMRGSGDPR(). It is volatile so that once one thread
         * has written it, readers on other threads see the reference without further locking.
         */
        static volatile MRGSGDPR sSelf;

        /**
         * Creates an MRGSGDPRImpl on the first call and returns the stored instance on every later
         * call, so all callers share its delegate, colors, language and version settings.
         * MRGSGDPRModule casts the result to MRGSGDPRImpl to reach resendUserAcceptedAgreement,
         * which is not on this interface. Any other implementation stored here would make that
         * cast throw ClassCastException during module init.
         */
        public static MRGSGDPR getMRGSGDPR() {
            if (sSelf == null) {
                sSelf = new MRGSGDPRImpl();
            }
            return sSelf;
        }
    }

    /**
     * Интерфейс, методы которого обрабатывают ответ пользователя.
     */
    interface MRGSGDPRDelegate {

        /**
         * Метод вызывается, когда пользователь принял соглашение.
         *
         * @param advertisingAccepted ответ на согласие получения рекламной информации (<b> false </b> — это означает, что рекламные мероприятия невозможны).
         */
        void userHasAcceptedGDPR(boolean advertisingAccepted);

        /**
         * Метод вызывается в том случае, если возникла ошибка при выводе соглашения.
         */
        void errorShowingAgreement();
    }

    /**
     * Коллбэк для ответа в {@link #shouldShowGDPRForVersion(Context, String, int, boolean, MRGSGDPRAsyncStatus)} и
     * {@link #checkIfUserGetsUnderGDPR(Context, String, MRGSGDPRAsyncStatus)}.
     */
    interface MRGSGDPRAsyncStatus {
        /**
         * For checkIfUserGetsUnderGDPR, status is true when the user falls under GDPR. For
         * shouldShowGDPRForVersion, status is true when the agreement of the requested version
         * should be shown. Which thread delivers the call is decided by the implementation, so
         * receivers that touch views should switch to the main thread themselves.
         */
        void onAsyncStatus(boolean status);
    }
}
