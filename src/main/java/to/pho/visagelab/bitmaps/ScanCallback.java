package to.pho.visagelab.bitmaps;

import android.net.Uri;

/**
 * Called once per completed scan, after the scanner connection has been closed.
 */
public interface ScanCallback {
    /**
     * Called when the scan of a file has completed.
     *
     * @param path
     * @param imageURI
     */
    void onFileScanned(final String path, final Uri imageURI);
}
