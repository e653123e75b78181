/*
 * Handles a tap on the gallery button. Without external storage it shows the Oops screen with the
 * no-SD-card message and finishes. Otherwise it disables the main screen's controls and opens a
 * chooser to pick an image, with request code 2, which differs from the camera listener's code 1.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Main activity listener class(choose photo from gallery)
 */
class GalleryClickListener implements View.OnClickListener {

	final MainActivity activity;

	GalleryClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ImageUtils.isExternalStorageMounted()) {
			Intent intent = new Intent(activity.getApplicationContext(),
					Oops.class);
			intent.putExtra("check",
					activity.getResources().getString(R.string.no_sd_card));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.cameraButton.setEnabled(false);
			activity.galleryButton.setEnabled(false);
			activity.girlModelButton.setEnabled(false);
			activity.guyModelButton.setEnabled(false);
			activity.infoButton.setEnabled(false);
			activity.lastUsedImage.setEnabled(false);
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			// The chooser is titled with the select-portrait string and lists the apps that can
			// handle the pick.
			activity.startActivityForResult(Intent.createChooser(
					photoPickerIntent, activity.getResources().getString(
							R.string.select_a_portrait_photo)),
					2);
		}

	}

}
