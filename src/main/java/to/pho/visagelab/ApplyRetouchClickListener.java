/*
 * Click handler for the apply button of the result screen. With network, it clears the current
 * effect, shows progress and closes the context popup. It then starts an upload of the model path
 * with the stored source photo URL and disables the main buttons. Without network, it only shows a
 * toast.
 */
package to.pho.visagelab;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

class ApplyRetouchClickListener implements View.OnClickListener {

    final ResultActivity activity;

    ApplyRetouchClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		
		if (activity.appliedButton.getBackground() != activity.getResources().getDrawable(R.drawable.button_disabled)) {
			
			// The network check runs before any state changes, so when it fails, progress, popup
			// and buttons stay as they were.
			if (ImageUtils.isNetworkAvailable(activity)) {
				
				activity.currentEffect = "";
				
				// Progress view and serviceRunning are set before the upload starts; while
				// serviceRunning is true, the zoom view ignores taps.
				activity.progressLayout.setVisibility(View.VISIBLE);
				activity.serviceRunning = true;
				Log.i("service_upload", Boolean.toString(activity.serviceRunning));
				
				// The context popup is closed and contextVisible cleared together so the touch
				// listener's view of it stays consistent.
				activity.contextLayout.setVisibility(View.GONE);
				activity.shadowView.setVisibility(View.GONE);
				activity.contextVisible = false;
				
				activity.startUpload(Uri.parse(activity.modelPath), activity.prefs.getSourcePhotoUrl());
				
				// These controls stay disabled after the upload call; nothing here re-enables
				// them.
				activity.effectsButton.setEnabled(false);
				activity.faceButton.setEnabled(false);
				activity.sharesButton.setEnabled(false);
				activity.adsButton.setEnabled(false);
				
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.not_internet), Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
