package to.pho.visagelab.bitmaps;

import android.content.Context;

/**
 * Hook for reporting errors; it currently discards them.
 */
public class ErrorLogger {
    /**
     * Has no body: errors passed here are dropped and nothing is rethrown.
     */
    public static void logError(Context context, String errorClassName, Throwable ex){
    }
}
