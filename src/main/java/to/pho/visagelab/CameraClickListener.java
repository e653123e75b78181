/*
 * Handles a tap on the camera button. Without external storage it opens the Oops screen with the
 * no-SD-card message and finishes the main activity. Otherwise it disables the main screen's
 * controls and launches an image-capture intent with request code 1, which differs from the
 * gallery listener's code 2.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Main activity listener class(start camera)
 */
class CameraClickListener implements View.OnClickListener {

	final MainActivity activity;

	CameraClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ImageUtils.isExternalStorageMounted()) {
			Intent intent = new Intent(activity.getApplicationContext(),
					Oops.class);
			intent.putExtra("check",
					activity.getResources().getString(R.string.no_sd_card));
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing Oops instance in the task to the front
			// and clears the activities above it, rather than stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} else {

			// Every entry point is disabled first, so a second tap cannot start another capture or
			// load while this one is pending.
			activity.cameraButton.setEnabled(false);
			activity.galleryButton.setEnabled(false);
			activity.girlModelButton.setEnabled(false);
			activity.guyModelButton.setEnabled(false);
			activity.infoButton.setEnabled(false);
			activity.lastUsedImage.setEnabled(false);
			Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this temp file, which is also recorded as
			// the camera file.
			Uri outputFileUri = Uri.fromFile(ImageUtils.getTempImageFile(activity));
			ImageUtils.setCameraFile(ImageUtils
					.getTempImageFile(activity));
			Log.i("uri", outputFileUri.toString());
			camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
					outputFileUri);

			activity.startActivityForResult(camera_intent, 1);

		}
	}

}
