package to.pho.visagelab.bitmaps;

/**
 * Process-wide state shared by the screens and the uploader: the store URL, the paths and URLs
 * of the photo in process and of its result, its face points, and flags between the screens.
 */
public class AppConfig {

    /**
     * All settings are process-wide statics; the constructor creates no state of its own. Every
     * flag starts false until its setter is called.
     */
    private static boolean shareEnabled = false;
    private static boolean introPlayed = false;
    private static boolean resultUndecodable = false;
    private static boolean resultDownloaded = false;
    private static boolean processingShown = false;
    /**
     * storeUrl starts empty, while the other strings start null, so their getters can return null
     * until set. createStoreIntent parses storeUrl directly whenever no market intent is
     * requested.
     */
    private static String storeUrl = "";
    private static String currentResultPath;
    private static String termsUrl;
    private static String licenseUrl;

    private static String pendingResultPath;
    private static String pendingResultUrl;
    private static String sourcePhotoUrl;
    private static String resultUrl;
    private static String facePoints;

    public AppConfig(){
    }

    public static void setShareEnabled(boolean shareEnabled) {
        AppConfig.shareEnabled = shareEnabled;
    }

    public static boolean isIntroPlayed() {
        return introPlayed;
    }

    public static void setIntroPlayed(boolean introPlayed) {
        AppConfig.introPlayed = introPlayed;
    }

    public static boolean isResultUndecodable() {
        return resultUndecodable;
    }

    public static void setResultUndecodable(boolean resultUndecodable) {
        AppConfig.resultUndecodable = resultUndecodable;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    public static void setStoreUrl(String storeUrl) {
        AppConfig.storeUrl = storeUrl;
    }

    public static boolean isResultDownloaded() {
        return resultDownloaded;
    }

    public static void setResultDownloaded(boolean resultDownloaded) {
        AppConfig.resultDownloaded = resultDownloaded;
    }

    public static boolean isProcessingShown() {
        return processingShown;
    }

    public static void setProcessingShown(boolean processingShown) {
        AppConfig.processingShown = processingShown;
    }

    public static String getCurrentResultPath() {
        return currentResultPath;
    }

    public static void setCurrentResultPath(String path) {
        currentResultPath = path;
    }

    public static void setTermsUrl(String termsUrl) {
        AppConfig.termsUrl = termsUrl;
    }

    public static void setLicenseUrl(String licenseUrl) {
        AppConfig.licenseUrl = licenseUrl;
    }

    public static void setPendingResultUrl(String pendingResultUrl) {
        AppConfig.pendingResultUrl = pendingResultUrl;
    }

    public static void setPendingResultPath(String pendingResultPath) {
        AppConfig.pendingResultPath = pendingResultPath;
    }

    public static void setSourcePhotoUrl(String sourcePhotoUrl) {
        AppConfig.sourcePhotoUrl = sourcePhotoUrl;
    }

    public static void setResultUrl(String resultUrl) {
        AppConfig.resultUrl = resultUrl;
    }

    public static void setFacePoints(String facePoints) {
        AppConfig.facePoints = facePoints;
    }

    public static String getPendingResultUrl() {
        return pendingResultUrl;
    }

    public static String getPendingResultPath() {
        return pendingResultPath;
    }

    public static String getSourcePhotoUrl() {
        return sourcePhotoUrl;
    }

    public static String getResultUrl() {
        return resultUrl;
    }

    public static String getFacePoints() {
        return facePoints;
    }
}
