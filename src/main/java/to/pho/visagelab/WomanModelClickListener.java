/*
 * Handles a tap on the woman-model button. It disables the main controls, puts the small woman
 * drawable into previewBitmap and starts a ProcessPhotoTask without a photo URI.
 */
package to.pho.visagelab;

import android.view.View;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Woman model Listener class
 */
class WomanModelClickListener implements View.OnClickListener {

	final MainActivity activity;

	WomanModelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.cameraButton.setEnabled(false);
		activity.galleryButton.setEnabled(false);
		activity.girlModelButton.setEnabled(false);
		activity.guyModelButton.setEnabled(false);
		activity.infoButton.setEnabled(false);
		activity.lastUsedImage.setEnabled(false);
		// This is set before the task is created, because its constructor copies previewBitmap
		// when given a null URI.
		activity.previewBitmap = ImageUtils.getDrawableBitmap(activity,
				R.drawable.woman_index_little);
		// These fields match the girl=true, man=false arguments below. LastUsedPhotoClickListener
		// passes them in that role.
		activity.isWoman = true;
		activity.isMan = false;
		activity.photoLoadTask = new ProcessPhotoTask(activity, null, true,
				false, false);
		activity.photoLoadTask.execute();
	}

}
