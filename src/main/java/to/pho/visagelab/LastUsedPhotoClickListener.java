/*
 * Reloads the last used photo from the start screen. It disables every start button and the
 * last-photo thumbnail itself, then picks the image source and a small preview. Finally it starts
 * a ProcessPhotoTask and stores it on MainActivity.
 */
package to.pho.visagelab;

import android.net.Uri;
import android.view.View;

import com.psoft.photobeautifier.R;

import java.io.File;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Last used photo Listener class
 */
class LastUsedPhotoClickListener implements View.OnClickListener {

	final MainActivity activity;

	LastUsedPhotoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Nothing in this class enables these controls again after the load starts.
		activity.cameraButton.setEnabled(false);
		activity.galleryButton.setEnabled(false);
		activity.girlModelButton.setEnabled(false);
		activity.guyModelButton.setEnabled(false);
		activity.infoButton.setEnabled(false);
		activity.lastUsedImage.setEnabled(false);
		// Both model flags are cleared first, so a value left from an earlier tap cannot reach the
		// task when the send.png branch or an unmatched name is taken.
		activity.isMan = false;
		activity.isWoman = false;
		// A send.png left from an earlier run takes priority. Its preview is decoded at a third of
		// the screen size, e.g. 240x400 on a 720x1200 screen.
		File file = new File("/mnt/sdcard//Android/data/VisageLab/files/send.png");
		if (file.exists()) {
			activity.photoUri = Uri.parse("/mnt/sdcard//Android/data/VisageLab/files/send.png");
			activity.previewBitmap = ImageUtils.decodeFileScaled(
					"/mnt/sdcard//Android/data/VisageLab/files/send.png",
					activity.display.getWidth() / 3,
					activity.display.getHeight() / 3);
		} else {
			// Otherwise the last used source is reused. A name containing "man.jpg" or "woman.png"
			// picks that model's preview and flag. If neither matches, both flags stay false and
			// the current previewBitmap is kept.
			activity.photoUri = Uri.parse(activity.settings.getLastUsed());
			// The man check runs first, so a name that contains both strings is treated as the man
			// model.
			if (activity.settings.getLastUsed().contains("man.jpg")) {
				activity.isMan = true;
				activity.previewBitmap = ImageUtils.getDrawableBitmap(activity,
						R.drawable.man_index_little);
			} else if (activity.settings.getLastUsed().contains("woman.png")) {
				activity.isWoman = true;
				activity.previewBitmap = ImageUtils.getDrawableBitmap(activity,
						R.drawable.woman_index_little);
			}
		}
		// The two flags go in as the woman and man arguments. send is always false here.
		activity.photoLoadTask = new ProcessPhotoTask(activity, null,
				activity.isWoman, activity.isMan, false);
		// A new task is built on every tap, and photoLoadTask keeps a reference to the latest one.
		activity.photoLoadTask.execute();

	}

}
