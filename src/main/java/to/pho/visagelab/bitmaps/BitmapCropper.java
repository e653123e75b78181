package to.pho.visagelab.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * This class can be used to get a modified Bitmap of the given image which is
 * scaled and cropped to fit the given bounds.
 */
public class BitmapCropper {

	
    public static Bitmap scaleAndCrop(final Bitmap bitmap, final int width, final int height) {
        return scaleAndCropRecycle(bitmap, width, height, true);
    }
    
    /**
     * By default the source is recycled unless the result is the same object, so callers must not
     * use the source afterwards.
     */
    public static Bitmap scaleAndCropRecycle(final Bitmap sourceBitmap, final int width, final int height, final boolean recycleBitmapWhenScaled) {
        if (sourceBitmap == null) {
            return null;
        }
        
        // Scale or crop source image
        final float sx, sy;
        if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
            sx = (float) width / (float) sourceBitmap.getWidth();
            sy = sx;
        } else {
            sx = (float) height / (float) sourceBitmap.getHeight();
            sy = sx;
        }

        final Matrix m = new Matrix();
        m.setScale(sx, sy);
        
        // allowScaling is false, so a source smaller than the target on either side is centered on
        // padding instead of enlarged. Otherwise m is overwritten there with a scale of its own.
        final Bitmap newBitmap = centerCropWithMatrix(m, sourceBitmap, width, height, false);

        // Clean up
        if(recycleBitmapWhenScaled) {
	        if (newBitmap != sourceBitmap) {
	            sourceBitmap.recycle();
	        }
        }
        return newBitmap;
    }


    /**
     * Crops the sourceBitmap on center, scaling it with the given matrix when needed,
     * but produces empty pixels if scaling is not allowed and sourceBitmap is smaller
     * than the given targetWidth/targetHeight.
     */
    public static Bitmap centerCropWithMatrix(final Matrix matrix, final Bitmap sourceBitmap,
                                              final int targetWidth, final int targetHeight, final boolean allowScaling) {
        Matrix scaleMatrix = null;
        // A negative value means the source is smaller than the target on that side.
        final int cropX = sourceBitmap.getWidth() - targetWidth;
        final int cropY = sourceBitmap.getHeight() - targetHeight;

        // In case the source sourceBitmap is smaller than the target dimensions, then just
        // put the source sourceBitmap in the center position
        Bitmap croppedBitmap;
        if (!allowScaling && (cropX < 0 || cropY < 0)) {
            // Draw the center part of the source onto an empty bitmap of the target size
            croppedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            // Example: source 400x1200 and target 800x800 give left 0 and top 200. The 400x800
            // source rect is drawn at x 200, leaving transparent bands at the sides.
            int left = Math.max(0, cropX / 2);
            int top = Math.max(0, cropY / 2);
            Rect sourceRect = new Rect(left, top, Math.min(targetWidth, sourceBitmap.getWidth()) + left,
                    Math.min(targetHeight, sourceBitmap.getHeight()) + top);
            int offsetX = (targetWidth - sourceRect.width()) / 2;
            int offsetY = (targetHeight - sourceRect.height()) / 2;
            canvas.drawBitmap(sourceBitmap, sourceRect,
                    new Rect(offsetX, offsetY, targetWidth - offsetX, targetHeight - offsetY), null);


        } else {
            float widthF = sourceBitmap.getWidth();
            float heightF = sourceBitmap.getHeight();
            float widthA = (float)targetWidth;
            float heightA = (float)targetHeight;
            // Comparing aspect ratios makes the scaled image cover the target fully. E.g.
            // 2000x1000 into 500x500 scales by 0.5 to 1000x500, then 250 px are cropped from each
            // side.
            if (widthF / heightF > widthA / heightA) { // Scale to borders at height
                // Scale from height because scaling from width would result too large height
                float scale = (float)targetHeight / heightF;
                // Scales from 0.9 to 1.0 skip resampling and crop the unscaled image instead,
                // cutting up to a tenth of the content at the edges.
                if(scale >= 0.9f && scale <= 1.0f){
                    // Cropping is small enough to be approximated with small misalignment
                } else {
                    // The caller's matrix is overwritten here.
                    matrix.setScale(scale, scale);
                    scaleMatrix = matrix;
                }
            } else { // scale to borders at width
                // Scale from width because scaling from height would result too large width
                float scale = (float)targetWidth / widthF;
                if(scale >= 0.9f && scale <= 1.0f){
                    // Cropping is small enough to be approximated with small misalignment
                } else {
                    matrix.setScale(scale, scale);
                    scaleMatrix = matrix;
                }
            }

            // Scale source if scaling matrix is set
            Bitmap scaledBitmap;
            if(scaleMatrix != null){
                scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), scaleMatrix, false);
            } else {
                scaledBitmap = sourceBitmap;
            }

            // In case the source bitmap is larger than the target dimensions, then crop out
            // the center area
            int cropLeft = Math.max(0, scaledBitmap.getWidth()-targetWidth);
            int cropTop = Math.max(0, scaledBitmap.getHeight()-targetHeight);
            try{
                // Crops the centered target area; with an odd leftover the extra pixel is cut on
                // the right or bottom.
                croppedBitmap = Bitmap.createBitmap(scaledBitmap, cropLeft/2, cropTop/2, targetWidth, targetHeight);
            } catch (OutOfMemoryError err) {
                try{
                    // On memory failure the whole scaled image is shrunk to half, then a quarter,
                    // of the target size without cropping. The result can then be smaller than
                    // requested and off aspect; a third failure propagates.
                    croppedBitmap = Bitmap.createScaledBitmap(scaledBitmap, targetWidth/2, targetHeight/2, true);
                } catch (OutOfMemoryError err2) {
                    croppedBitmap = Bitmap.createScaledBitmap(scaledBitmap, targetWidth/4, targetHeight/4, true);
                    err2.printStackTrace();
                }
                err.printStackTrace();
            }
            // The intermediate is freed only when it is neither the source nor the result.
            if (scaledBitmap != sourceBitmap && scaledBitmap != croppedBitmap) {
                scaledBitmap.recycle();
            }
        }

        return croppedBitmap;
    }

}
