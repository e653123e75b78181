/*
 * Runs one media scan of a single file path. The constructor opens the scanner connection at once,
 * the connected callback starts the scan, and the completion callback disconnects before passing
 * the path and Uri on to the ScanCallback.
 */
package to.pho.visagelab.bitmaps;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Scans a single file with the {@link MediaScannerConnection} and reports
 * the result to a callback.
 */
public class FileScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection scanner;
    private final String filePath;
    private final ScanCallback callback;

    public FileScanner(Context context, final String file, ScanCallback fileScanCallback) {
        callback = fileScanCallback;
        scanner = new MediaScannerConnection(context, this);
        filePath = file;

        scanner.connect();
    }

    public void disconnect() {
        if(scanner != null && scanner.isConnected()) {
            scanner.disconnect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // An empty or null path starts no scan, so onScanCompleted never runs and the connection
        // stays open until disconnect is called.
        if(!TextUtils.isEmpty(filePath) && scanner != null) {
            scanner.scanFile(filePath, null);
        }
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {

        if (scanner != null) {
            scanner.disconnect();
        }
        if (callback != null) {
            callback.onFileScanned(path, uri);
        }
    }

}
