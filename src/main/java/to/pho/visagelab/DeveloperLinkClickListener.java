/*
 * Starts a store intent built by IntentUtils.createStoreIntent with the info activity as context.
 * Which store page opens is decided inside createStoreIntent, not here.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.IntentUtils;

/**
 * Store Listener class
 */
class DeveloperLinkClickListener implements View.OnClickListener {

	final InfoActivity activity;

	DeveloperLinkClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the store with both IntentUtils options false. The info screen stays open
		// underneath.
		Intent launch_visage = IntentUtils.createStoreIntent(activity, false,
				false);
		activity.startActivity(launch_visage);
		

	}

}
