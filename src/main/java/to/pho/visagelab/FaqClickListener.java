/*
 * Starts FaqActivity with an explicit intent from the info screen when the FAQ entry is tapped. It
 * keeps no state besides the activity reference.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

/**
 * FAQ Listener class
 */
class FaqClickListener implements View.OnClickListener {

	final InfoActivity activity;

	FaqClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the FAQ on top of the info screen, which is not finished.
		Intent faq_activity = new Intent(activity, FaqActivity.class);
		activity.startActivity(faq_activity);
	}

}
