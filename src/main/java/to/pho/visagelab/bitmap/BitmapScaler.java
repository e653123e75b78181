/*
 * Fits a bitmap within a maximum width and height, keeping its aspect ratio and never enlarging
 * it, and rotates it by the given orientation in the same pass. The original instance is returned
 * when neither a resize nor a rotation is needed, and callers compare instances to decide whether
 * to recycle the source.
 */
package to.pho.visagelab.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
  public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, int orientation) {
    int actualWidth = bitmap.getWidth();
    int actualHeight = bitmap.getHeight();
    // The limits describe the image after rotation, so for quarter turns they are swapped before
    // being compared with the unrotated bitmap.
    if (orientation == 90 || orientation == 270) {
      int temp = maxWidth;
      maxWidth = maxHeight;
      maxHeight = temp;
    }

    boolean shouldResize = false;
    

    // Scale if necessary such that the image is no larger than maxWidth and
    // maxHeight.
    int targetWidth = actualWidth;
    int targetHeight = actualHeight;
    if ((actualWidth > maxWidth) || (actualHeight > maxHeight)) {
      float widthRatio = (float) maxWidth / actualWidth;
      float heightRatio = (float) maxHeight / actualHeight;
      shouldResize = true;

      // The side that overflows most is pinned to its limit: 4000x3000 into 1000x1000 gives
      // 1000x750, and 3000x4000 gives 750x1000.
      if (widthRatio < heightRatio) {
        targetWidth = maxWidth;
        // The cast truncates, e.g. 0.25 times 3001 gives 750, not 751.
        targetHeight = (int) (widthRatio * actualHeight);
      } else {
        targetHeight = maxHeight;
        targetWidth = (int) (heightRatio * actualWidth);
      }
    }
    // Any rotation forces a new bitmap even when the size already fits.
    if (shouldResize || orientation != 0) {
      Bitmap scaledBitmap;
      if (orientation == 0) {
        scaledBitmap = Bitmap.createScaledBitmap(
            bitmap, targetWidth,
            targetHeight, true
            );
      } else {
        // When no resize was needed, both ratios are 1 and the matrix only rotates; with a
        // rotation of 90 or 270 the result's width and height are swapped.
        float widthRatio = (float) targetWidth / actualWidth;
        float heightRatio = (float) targetHeight / actualHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);
        matrix.postRotate(orientation);
        scaledBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, actualWidth, actualHeight, matrix, true);
      }

      return scaledBitmap;

    } else {
      return bitmap;
    }
  }
}
