/*
 * Prepares the starting image for processing and saves it under the name "last". If name.png
 * exists, it is copied to send.png and the source photo URL is recorded as last used. Otherwise,
 * when the woman or man model is chosen, any old send.png is deleted and that model's URL is
 * recorded instead. It then decodes name.png scaled to the display. If that yields nothing, it
 * falls back to the bundled drawable of whichever model flag is set, then hands the bitmap to
 * ImageUtils for saving.
 */
package to.pho.visagelab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.psoft.photobeautifier.R;

import java.io.File;
import java.io.InputStream;

import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.bitmaps.StreamUtils;

class ImageLoadRunnable implements Runnable {

    final ProcessingActivity activity;

    ImageLoadRunnable(ProcessingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bitmap processedImage;
        if (new File("/mnt/sdcard//Android/data/VisageLab/files/name.png").exists()) {
            ImageUtils.copyFile("/mnt/sdcard//Android/data/VisageLab/files//name.png",
                    "/mnt/sdcard//Android/data/VisageLab/files//send.png");
            activity.prefs.setLastUsed(activity.prefs.getSourcePhotoUrl());
        } else {
            if (activity.womanModel) {
                if (new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").exists()) {
                    new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").delete();
                }
                activity.prefs.setLastUsed("http://ope-api.example/settings/visage_lab/models/woman.png");
            } else if (activity.manModel) {
                if (new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").exists()) {
                    new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").delete();
                }
                activity.prefs.setLastUsed("http://ope-api.example/settings/visage_lab/models/man.jpg");
            }
        }
        // The decode is bounded by the display's width and height, so a large photo is not loaded
        // at full size.
        processedImage = ImageUtils.decodeFileScaled("/mnt/sdcard//Android/data/VisageLab/files//name.png", activity.display.getWidth(), activity.display.getHeight());

        if (processedImage == null) {
            if (activity.womanModel) {
                activity.womanModel = true;
                final InputStream is = activity.getResources().openRawResource(R.drawable.woman);
                try {
                    processedImage = BitmapFactory.decodeStream(is);
                } catch (OutOfMemoryError e) {
                    processedImage = ImageUtils.loadResourceBitmap(activity.getResources(), R.drawable.woman, activity.display.getWidth(), activity.display.getHeight());
                    e.printStackTrace();
                }
                StreamUtils.close(is);
            } else if (activity.manModel) {
                activity.manModel = true;
                final InputStream is1 = activity.getResources().openRawResource(R.drawable.man);
                processedImage = BitmapFactory.decodeStream(is1);
                StreamUtils.close(is1);
            }
        }

        // With no decodable name.png and neither model flag set, processedImage stays null and no
        // "last" image is written.
        if (processedImage != null) {
            ImageUtils.saveProcessedImage(activity.getApplicationContext(), processedImage, "last", 0);
        }

    }
}
