/*
 * Opens a fixed web page when the info screen's button is tapped. The view intent comes from
 * IntentUtils and is started from InfoActivity.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.IntentUtils;

/**
 * Twitter Listener class: opens the developer's Twitter page.
 */
class TwitterClickListener implements View.OnClickListener {

	/**
	 * Context from which the view intent is started.
	 */
	final InfoActivity activity;

	TwitterClickListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The info screen stays open underneath.
		Intent twitter_page = IntentUtils.createViewIntent("http://twitter.com/ExampleStudio");
		activity.startActivity(twitter_page);
	}

}
