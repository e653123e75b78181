package to.pho.visagelab.bitmaps;

/**
 * Contains configuration parameters of the application.
 * These parameters can influence what kind of features the
 * application user interface should include.
 */
public class AppConfig {

    /**
     * All settings are process-wide statics; the constructor creates no state of its own. Every
     * feature flag starts false until its setter is called.
     */
    private static boolean shareEnabled = false;
    private static boolean proEnabled = false;
    private static boolean feedbackEnabled = false;
    private static boolean adsEnabled = false;
    private static boolean rateEnabled = false;
    /**
     * storeUrl starts empty, while the other urls start null, so their getters can return null
     * until set. createStoreIntent parses storeUrl directly whenever no market intent is
     * requested.
     */
    private static String storeUrl = "";
    private static String privacyUrl;
    private static String termsUrl;
    private static String licenseUrl;

    private static String supportUrl;
    private static String helpUrl;
    private static String contactUrl;
    private static String faqUrl;
    private static String homeUrl;

    public AppConfig(){
    }

    public static void setShareEnabled(boolean shareEnabled) {
        AppConfig.shareEnabled = shareEnabled;
    }

    public static boolean isProEnabled() {
        return proEnabled;
    }

    public static void setProEnabled(boolean proEnabled) {
        AppConfig.proEnabled = proEnabled;
    }

    public static boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public static void setFeedbackEnabled(boolean feedbackEnabled) {
        AppConfig.feedbackEnabled = feedbackEnabled;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    public static void setStoreUrl(String storeUrl) {
        AppConfig.storeUrl = storeUrl;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void setAdsEnabled(boolean adsEnbled) {
        AppConfig.adsEnabled = adsEnbled;
    }

    public static boolean isRateEnabled() {
        return rateEnabled;
    }

    public static void setRateEnabled(boolean rateEnbled) {
        AppConfig.rateEnabled = rateEnbled;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static void setPrivacyUrl(String privacyPolicyUrl) {
        privacyUrl = privacyPolicyUrl;
    }

    public static void setTermsUrl(String termsUrl) {
        AppConfig.termsUrl = termsUrl;
    }

    public static void setLicenseUrl(String licenseUrl) {
        AppConfig.licenseUrl = licenseUrl;
    }

    public static void setHelpUrl(String helpUrl) {
        AppConfig.helpUrl = helpUrl;
    }

    public static void setSupportUrl(String supportUrl) {
        AppConfig.supportUrl = supportUrl;
    }

    public static void setContactUrl(String contactUrl) {
        AppConfig.contactUrl = contactUrl;
    }

    public static void setFaqUrl(String faqUrl) {
        AppConfig.faqUrl = faqUrl;
    }

    public static void setHomeUrl(String homeUrl) {
        AppConfig.homeUrl = homeUrl;
    }

    public static String getHelpUrl() {
        return helpUrl;
    }

    public static String getSupportUrl() {
        return supportUrl;
    }

    public static String getContactUrl() {
        return contactUrl;
    }

    public static String getFaqUrl() {
        return faqUrl;
    }

    public static String getHomeUrl() {
        return homeUrl;
    }
}
