/*
 * Handles the Try again button of the Oops error screen by starting over at MainActivity.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;


/**
 * Try again Listener class
 */
class TryAgainClickListener implements View.OnClickListener {

	/**
	 * The error screen that owns the button. It is used both to start the next screen and to close
	 * itself.
	 */
	final Oops activity;

	TryAgainClickListener(Oops activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The error screen finishes after opening MainActivity, so Back does not return to it.
		Intent flashIntent = new Intent(activity, MainActivity.class);
		activity.startActivity(flashIntent);
		activity.finish();
	}
}
