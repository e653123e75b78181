/*
 * Handles a tap on the man-model button. It disables the main controls, puts the small man
 * drawable into previewBitmap and starts a ProcessPhotoTask without a photo URI.
 */
package to.pho.visagelab;

import android.view.View;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Man model Listener class
 */
class ManModelClickListener implements View.OnClickListener {

	final MainActivity activity;

	ManModelClickListener(MainActivity activity) {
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
		// This must be set before the task is built, because the constructor copies previewBitmap
		// when photoUri is null.
		activity.previewBitmap = ImageUtils.getDrawableBitmap(activity,
				R.drawable.man_index_little);
		// These fields match the girl=false, man=true arguments below. LastUsedPhotoClickListener
		// passes them in that role.
		activity.isMan = true;
		activity.isWoman = false;
		activity.photoLoadTask = new ProcessPhotoTask(activity, null, false,
				true, false);
		activity.photoLoadTask.execute();

	}
}
