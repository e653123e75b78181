/*
 * Saves a remote image to the public Pictures folder as a service, with each start handled on its
 * own thread. onStartCommand takes the URL, download() writes the file, and FileScanner's callback
 * reports success. Every outcome funnels into finish(), which shows the toast and stops that start
 * on the main thread. The only state the threads share is mainHandler.
 */
package to.pho.visagelab.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import to.pho.visagelab.bitmaps.FileScanner;
import to.pho.visagelab.bitmaps.ScanCallback;
import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Downloads the image at the start intent's URL into Pictures/Retouched on its own thread, has it
 * scanned into the gallery, tells the user with a toast and then stops for that start.
 */
public class DownloadToGallery extends Service {

    /**
     * Toasts and stopSelf are posted through this handler because the download threads have no
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent leaves uri null. String.valueOf then gives "null", which new URL rejects,
        // so that start ends with the Download failed toast.
        final Uri uri = intent != null ? intent.getData() : null;
        // One thread per start, so several downloads can run at once. Each calls stopSelf with its
        // own startId, which stops the service only once the latest start has reported.
        new Thread() {
            @Override
            public void run() {
                File file;
                try {
                    file = download(uri);
                } catch (Exception e) {
                    Log.e("DownloadToGallery", "download of " + uri + " failed", e);
                    finish("Download failed", startId);
                    return;
                }
                try {
                    // Success is reported from FileScanner's onFileScanned callback, so the toast
                    // follows the scan.
                    new FileScanner(DownloadToGallery.this, file.getPath(), new ScanCallback() {
                        @Override
                        public void onFileScanned(String path, Uri imageURI) {
                            finish("Photo saved to gallery", startId);
                        }
                    });
                } catch (RuntimeException e) {
                    // The file is saved even though the scan could not start.
                    Log.e("DownloadToGallery", "scan of " + file + " failed", e);
                    finish("Photo saved to gallery", startId);
                }
            }
        }.start();
        // The service is not restarted after being killed, so an interrupted download is simply
        // lost.
        return START_NOT_STICKY;
    }

    /**
     * Writes the image to a new file named by the current time; a partly written file is deleted.
     */
    private File download(Uri uri) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Retouched");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Example: time 12345 gives retouched_12345.jpg. Two downloads in the same millisecond
        // would share a name.
        File file = new File(dir, "retouched_" + System.currentTimeMillis() + ".jpg");
        HttpURLConnection connection = (HttpURLConnection) new URL(String.valueOf(uri)).openConnection();
        try {
            // 15 s to connect and 30 s between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails before a byte is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            ImageUtils.copyStreamToFile(connection.getInputStream(), file);
        } catch (IOException e) {
            // Deletes whatever was written; delete on a file that was never created just returns
            // false.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        return file;
    }

    private void finish(final String message, final int startId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // Runs after the toast on the main thread, ending this start only.
                stopSelf(startId);
            }
        });
    }
}
