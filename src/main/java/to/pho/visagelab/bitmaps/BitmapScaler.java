package to.pho.visagelab.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

	/**
	 * Scales the given bitmap to fit the target size and rotates the image by the given degrees.
	 */
	public static Bitmap scaleAndRotate(Bitmap original, int targetWidth, int targetHeight, int rotation) {
		// Only shrinks; an image already inside the target is never enlarged. The same instance is
		// returned when neither scaling nor rotation is needed, so callers compare references
		// before recycling.
		Bitmap rotatedBitmap = original;
		boolean scaled = false;
		int scaledWidth = original.getWidth();
		int scaledheight = original.getHeight();
		// For quarter turns the target box is compared against the unrotated image, so its sides
		// are swapped. The add/subtract swap stays correct even if the sum overflows int.
		if(rotation == 90 || rotation == 270){
			// Swap target width and height
			targetWidth += targetHeight;
			targetHeight = targetWidth - targetHeight;
			targetWidth = targetWidth - targetHeight;
		}
		if ((scaledWidth > targetWidth) || (scaledheight > targetHeight)) {
            // Keeps the aspect ratio, e.g. 4000x3000 into a target 1000 wide gives 1000x750.
            if (targetWidth / (float) scaledWidth < targetHeight / (float) scaledheight) {
                // Width overflows more than height
                scaledheight = (int) (targetWidth / (float) scaledWidth * scaledheight);
                scaledWidth = targetWidth;
                scaled = true;
            } else {
                scaledWidth = (int) (targetHeight / (float) scaledheight * scaledWidth);
                scaledheight = targetHeight;
                scaled = true;
            }
        }
		if (scaled || rotation != 0) {
		    // Scale only, or scale and rotate together with a matrix
		    if(rotation == 0){
		    	rotatedBitmap = Bitmap.createScaledBitmap(original, scaledWidth, scaledheight, true);
		    } else {
		    	Matrix matrix = new Matrix();
		    	matrix.postScale((float)scaledWidth/original.getWidth(), (float)scaledheight/original.getHeight());
		    	matrix.postRotate(rotation);
		    	rotatedBitmap = Bitmap.createBitmap(original, 0, 0, 
		    			original.getWidth(), original.getHeight(), matrix, true);
		    	
		    }
		}
		return rotatedBitmap;
	}
	
}
