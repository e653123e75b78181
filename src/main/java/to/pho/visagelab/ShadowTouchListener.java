/*
 * Touch handler that closes contextLayout and shadowView when a touch falls outside the panel's
 * computed bounds, while the panel is visible and serviceRunning is false. It assumes the panel is
 * centred in screenWidth by screenHeight. It consumes every touch.
 */
package to.pho.visagelab;

import android.view.MotionEvent;
import android.view.View;

class ShadowTouchListener implements View.OnTouchListener {

    final ResultActivity activity;

    ShadowTouchListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
			// While the upload service runs, touches are consumed without any effect.
			if (!activity.serviceRunning) {
			
				// check if the touch is outside of the centered context layout
				// get the layout bounds on screen
			
				int cw = activity.contextLayout.getWidth();
				// Assumes contextLayout is centred on screen. Example: screen 1080 wide with
				// layout 800 gives bounds 140 to 940, so a tap at x 100 hides it.
				int leftBound = (activity.screenWidth-cw)/2;
				int rightBound = leftBound+cw;
				int ch = activity.contextLayout.getHeight();
				int topBound = (activity.screenHeight-ch)/2;
				int bottomBound = topBound+ch;
				// X is tested first. A touch inside the horizontal span but above or below the
				// panel goes on to the Y test. Both tests require contextVisible, so once the
				// panel is closed, touches change nothing.
				if (((event.getX() <= leftBound) | (event.getX() >= rightBound)) && (activity.contextVisible == true)) {
					activity.contextLayout.setVisibility(View.GONE);
					activity.shadowView.setVisibility(View.GONE);
					activity.contextVisible = false;
				} else if (((event.getY() <= topBound) | (event.getY() >= bottomBound)) && (activity.contextVisible == true)) {
					activity.contextLayout.setVisibility(View.GONE);
					activity.shadowView.setVisibility(View.GONE);
					activity.contextVisible = false;
				}
				
			}
		
		// Returning true consumes every touch, so the view's own touch handling never runs.
		return true;
		
	}
		
}
