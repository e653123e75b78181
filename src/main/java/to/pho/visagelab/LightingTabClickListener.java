/*
 * Handles taps on the lighting tab. If the lighting panel is gone, it opens the lighting gallery
 * through the activity, and then it always rebuilds the lighting buttons.
 */
package to.pho.visagelab;

import android.view.View;

class LightingTabClickListener implements View.OnClickListener {

    final ResultActivity activity;

    LightingTabClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {

		// Shows the lighting panel only if hidden; its buttons are refreshed on every tap.
		if (activity.lightingLayout.getVisibility() == View.GONE) {

			activity.showLightingGallery();
			
		}
		
		// refresh the lighting buttons
		activity.setupLightingButtons();	
	}
	
}
