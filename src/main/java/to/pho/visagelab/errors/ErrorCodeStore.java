/*
 * Process-wide holder of one string, the last error text. VisageUploader clears it when each
 * request starts and sets it for the refusals it can translate.
 */
package to.pho.visagelab.errors;

/**
 * Holds the message of the last error, the text that the Oops screen shows. It starts as "" (no
 * message); whoever meets an error stores the resolved text here before Oops opens.
 */
public class ErrorCodeStore {

    /**
     * Written by the upload thread and read on the main thread, hence volatile.
     */
    private static volatile String code = "";

    public static void setCode(String code) {
        ErrorCodeStore.code = code;
    }

    public static String getCode() {
        return code;
    }
}
