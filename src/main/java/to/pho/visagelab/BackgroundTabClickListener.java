/*
 * Handles taps on the background tab of the effect gallery. If the background panel is hidden, the
 * activity shows it, and the background buttons are then rebuilt on every tap.
 */
package to.pho.visagelab;

import android.view.View;

class BackgroundTabClickListener implements View.OnClickListener {

    final ResultActivity activity;

    BackgroundTabClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {

		// Shows the background panel only if hidden; its buttons are refreshed on every tap.
		if (activity.backgroundLayout.getVisibility() == View.GONE) {

			activity.showBackgroundGallery();
			
		}
		
		// refresh the background buttons
		activity.setupBackgroundButtons();	
	}
	
}
