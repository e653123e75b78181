/*
 * Switches the result screen between the effect result and the model image, alternating on each
 * click via resultShown. On first use it loads the crop bitmap, the screen-sized result from
 * effectPath and the model bitmap, and caches them on ResultActivity. The model comes from
 * name.png or send.png, or from the built-in woman or man drawable, depending on the intent
 * extras. The chosen bitmap goes to setZoomedBitmap with ResultActivity's static crop bounds, and
 * switching to the result may open the rate dialog.
 */
package to.pho.visagelab;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import com.psoft.photobeautifier.R;

import java.io.File;
import java.io.InputStream;

import to.pho.visagelab.bitmaps.BitmapCropper;
import to.pho.visagelab.bitmaps.ImageUtils;
import to.pho.visagelab.bitmaps.StreamUtils;

class ToggleResultListener implements View.OnClickListener {
    final ResultActivity activity;

    ToggleResultListener(ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public void onClick(View view) {

        // When crop_ef.jpeg exists, it becomes both cropEffectBitmap and displayedCropBitmap;
        // otherwise the plain cropBitmap is displayed. With no file, cropEffectBitmap stays null,
        // so this check runs again on later clicks.
        if (this.activity.cropEffectBitmap == null) {
            if (new File("/mnt/sdcard//Android/data/VisageLab/files//crop_ef.jpeg").exists()) {
                this.activity.cropEffectBitmap = ImageUtils.decodeFileTo500("/mnt/sdcard//Android/data/VisageLab/files/crop_ef.jpeg");
                this.activity.displayedCropBitmap = this.activity.cropEffectBitmap;
            } else {
                this.activity.displayedCropBitmap = this.activity.cropBitmap;
            }
        }

        // Decoded scaled to the screen width and height and cached on the activity, so later
        // clicks reuse it.
        if (this.activity.resultBitmap == null) {
            this.activity.resultBitmap = ImageUtils.decodeFileScaled(this.activity.effectPath, this.activity.screenDisplay.getWidth(), this.activity.screenDisplay.getHeight());
            ImageUtils.decodeFileScaled(this.activity.effectPath, this.activity.screenDisplay.getWidth(), this.activity.screenDisplay.getHeight());
        }

        Bitmap effectBitmap = this.activity.resultBitmap;
        // These sizes come from the cached result and keep their values even after effectBitmap is
        // reassigned below.
        int effectBitmapWidth = effectBitmap.getWidth();
        int effectBitmapHeight = effectBitmap.getHeight();

        // Model source order is: name.png first; then send.png, but only when neither model extra
        // is set; then the woman drawable; then the man drawable. For the built-in models,
        // modelPath is set to a remote URL, not a local file.
        if (this.activity.modelBitmap == null) {
            if (new File("/mnt/sdcard//Android/data/VisageLab/files/name.png").exists()) {
                this.activity.modelBitmap = ImageUtils.decodeFileScaled("/mnt/sdcard//Android/data/VisageLab/files//name.png", this.activity.screenDisplay.getWidth(), this.activity.screenDisplay.getHeight());
                this.activity.modelPath = "/mnt/sdcard//Android/data/VisageLab/files//name.png";
            } else if (new File("/mnt/sdcard//Android/data/VisageLab/files/send.png").exists() & !this.activity.getIntent().getBooleanExtra("model_woman", false) & !this.activity.getIntent().getBooleanExtra("model_man", false)) {
                this.activity.modelBitmap = ImageUtils.decodeFileScaled("/mnt/sdcard//Android/data/VisageLab/files/send.png", this.activity.screenDisplay.getWidth(), this.activity.screenDisplay.getHeight());
                this.activity.modelPath = "/mnt/sdcard//Android/data/VisageLab/files//send.png";
            } else if (this.activity.getIntent().getBooleanExtra("model_woman", false)) {
                this.activity.isWoman = true;
                this.activity.modelPath = "http://models-api.example/settings/visage_lab/models/woman.png";
                // If the full decode runs out of memory, the drawable is loaded again through
                // loadResourceBitmap, sized to the default display.
                InputStream modelWoman = this.activity.getResources().openRawResource(R.drawable.woman);
                try {
                    this.activity.modelBitmap = BitmapFactory.decodeStream(modelWoman);
                } catch (OutOfMemoryError e) {
                    this.activity.modelBitmap = ImageUtils.loadResourceBitmap(this.activity.getResources(), R.drawable.woman, this.activity.defaultDisplay.getWidth(), this.activity.defaultDisplay.getHeight());
                    e.printStackTrace();
                }
                // Closes the stream after either decode path has finished.
                StreamUtils.close(modelWoman);
            } else if (this.activity.getIntent().getBooleanExtra("model_man", false)) {
                this.activity.isMan = true;
                this.activity.modelPath = "http://models-api.example/settings/visage_lab/models/man.jpg";
                InputStream modelMan = this.activity.getResources().openRawResource(R.drawable.man);
                this.activity.modelBitmap = BitmapFactory.decodeStream(modelMan);
                StreamUtils.close(modelMan);
            }
        }

        Bitmap modelBitmap = this.activity.modelBitmap;
        int modelBitmapWidth = modelBitmap.getWidth();
        int modelBitmapHeight = modelBitmap.getHeight();
        this.activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_result);
        this.activity.releaseView(this.activity.leftImageView);
        // resultShown alternates on every click: true shows the model image and sets it false, false
        // shows the effect result and sets it true.
        if (this.activity.resultShown) {
            this.activity.cropOriginalView.setVisibility(View.GONE);
            this.activity.cropResultView.setVisibility(View.VISIBLE);
            this.activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_result);
            this.activity.toggleOriginalView.invalidate();
            Matrix matrix = new Matrix();
            // With no extraBitmap, the model is center-cropped to the cached result's size.
            if (this.activity.extraBitmap == null) {
                matrix.postScale(effectBitmapWidth / modelBitmapWidth, effectBitmapHeight / modelBitmapHeight);
                effectBitmap = BitmapCropper.centerCropWithMatrix(matrix, modelBitmap, effectBitmapWidth, effectBitmapHeight, true);
            } else if (this.activity.extraBitmap != null) {
                // Measures how much taller than wide extraBitmap is; for example, 800x1000 gives
                // 200, which falls in the 61 to 340 band.
                int heightToWidth = this.activity.extraBitmap.getHeight() - this.activity.extraBitmap.getWidth();
                // This path covers models whose width exceeds their height by less than 100 px,
                // which includes every square or portrait one; for example, 720x1280 gives -560.
                // Wider models are always center-cropped to extraBitmap's size.
                if (modelBitmapWidth - modelBitmapHeight < 100) {
                    // Inside the 61 to 340 band, the bitmap is set to null here and rebuilt by the
                    // center crop a few lines below. Outside the band, the Glamour effect gets a
                    // center crop and any other effect is scaled to fill extraBitmap's size.
                    if (heightToWidth > 60 && heightToWidth <= 340) {
                        effectBitmap = null;
                    } else if (this.activity.extraText.equals("Glamour")) {
                        matrix.postScale(this.activity.extraBitmap.getWidth() / modelBitmapWidth, this.activity.extraBitmap.getHeight() / modelBitmapHeight);
                        effectBitmap = BitmapCropper.centerCropWithMatrix(matrix, modelBitmap, this.activity.extraBitmap.getWidth(), this.activity.extraBitmap.getHeight(), true);
                    } else {
                        effectBitmap = this.activity.scaleBitmapToFill(modelBitmap, this.activity.extraBitmap.getWidth(), this.activity.extraBitmap.getHeight());
                    }
                    if (heightToWidth > 60 && heightToWidth <= 340) {
                        matrix.postScale(this.activity.extraBitmap.getWidth() / modelBitmapWidth, this.activity.extraBitmap.getHeight() / modelBitmapHeight);
                        effectBitmap = BitmapCropper.centerCropWithMatrix(matrix, modelBitmap, this.activity.extraBitmap.getWidth(), this.activity.extraBitmap.getHeight(), true);
                    }
                } else {
                    matrix.postScale(this.activity.extraBitmap.getWidth() / modelBitmapWidth, this.activity.extraBitmap.getHeight() / modelBitmapHeight);
                    effectBitmap = BitmapCropper.centerCropWithMatrix(matrix, modelBitmap, this.activity.extraBitmap.getWidth(), this.activity.extraBitmap.getHeight(), true);
                }
            } else {
                effectBitmap = null;
            }
            this.activity.setZoomedBitmap(null, effectBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight, ResultActivity.cropBottom);
            this.activity.resultShown = false;
        } else {
            // Shows the effect result: the original crop view becomes visible and the toggle
            // switches to the see-original icon.
            this.activity.cropOriginalView.setVisibility(View.VISIBLE);
            this.activity.cropResultView.setVisibility(View.GONE);
            this.activity.toggleOriginalView.setBackgroundResource(R.drawable.ic_see_original);
            this.activity.toggleOriginalView.invalidate();
            this.activity.releaseView(this.activity.leftImageView);
            // Both branches show the cached resultBitmap, because this branch never reassigns
            // effectBitmap from that value.
            if (this.activity.extraBitmap != null) {
                this.activity.setZoomedBitmap(null, this.activity.resultBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight, ResultActivity.cropBottom);
            } else if (this.activity.extraBitmap == null) {
                this.activity.setZoomedBitmap(null, effectBitmap, ResultActivity.cropLeft, ResultActivity.cropTop, ResultActivity.cropRight, ResultActivity.cropBottom);
            }
            this.activity.resultShown = true;
            // After each switch to the result, the rate dialog opens once the stored prompt count
            // reaches the threshold; this listener does not change the count.
            if (this.activity.prefs.getRatePromptCount() >= this.activity.prefs.getRatePromptThreshold()) {
                this.activity.createRateDialog().show();
            }
        }
    }
}
