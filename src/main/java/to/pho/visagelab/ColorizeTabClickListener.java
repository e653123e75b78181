/*
 * Handles taps on the colorize tab of the effect gallery. If the colorize panel is hidden, the
 * activity shows it, and the colorize buttons are then rebuilt on every tap.
 */
package to.pho.visagelab;

import android.view.View;

class ColorizeTabClickListener implements View.OnClickListener {

    final ResultActivity activity;

    ColorizeTabClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {

		// Shows the colorize panel only if hidden; its buttons are refreshed on every tap.
		if (activity.colorizeLayout.getVisibility() == View.GONE) {

			activity.showColorizeGallery();
			
		}
		
		// refresh the colorize buttons
		activity.setupColorizeButtons();	
	}
	
}
