/*
 * Opens the developer's social page. It passes a fixed web address to IntentUtils.createViewIntent
 * and starts the returned intent from the info screen.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.IntentUtils;

/**
 * Facebook Listener class: opens the developer's Facebook page.
 */
class FacebookClickListener implements View.OnClickListener {

	final InfoActivity activity;

	FacebookClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The info screen stays open underneath.
		Intent facebook_page = IntentUtils.createViewIntent("http://www.facebook.com/ExampleStudio");
		activity.startActivity(facebook_page);
	}

}
