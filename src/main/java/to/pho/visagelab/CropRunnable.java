/*
 * Runs on a separate thread that ProcessPhotoTask starts. It reads that task's sourceBitmap and
 * scaledBitmap, stores a crop_size by crop_size center crop into the task's cropBitmap, and saves
 * it as "crop". It also saves a bordered, rotated "rect" image if that file is absent.
 */
package to.pho.visagelab;

import android.graphics.Matrix;
import android.util.Log;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.ImageUtils;

class CropRunnable implements Runnable {

	final ProcessPhotoTask task;

	CropRunnable(ProcessPhotoTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// A null source is only logged; the crop call still receives it.
		if (task.sourceBitmap == null) {
			Log.i("bitmap", "is null");
		}

		Matrix m = new Matrix();
		task.cropBitmap = ImageUtils.scaleAndCropCenter(
				m,
				task.sourceBitmap,
				task.activity.getResources().getInteger(R.integer.crop_size),
				task.activity.getResources().getInteger(R.integer.crop_size),
				false);
		ImageUtils.saveProcessedImage(task.activity, task.cropBitmap, "crop",-9);

		if (!new File("/mnt/sdcard//Android/data/VisageLab/files/rect.jpeg").exists()) {
			ImageUtils.saveProcessedImage(task.activity,
					ImageUtils.addBorderAndRotate(task.scaledBitmap, -10),
					"rect",0);
		}
		

	}
}
