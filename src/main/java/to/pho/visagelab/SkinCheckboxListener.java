/*
 * Handles taps on the skin checkbox. Online, it flips skinEnabled and its checkbox image, then
 * checks all six retouch flags against their Temp copies to decide whether the shared
 * appliedButton offers Apply or shows a disabled Applied. Offline it only shows a toast. The
 * flags, Temp copies and button live in ResultActivity; RetouchPanelClickListener resets the flags
 * from the Temp copies when it discards edits.
 */
package to.pho.visagelab;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

import to.pho.visagelab.bitmaps.ImageUtils;

/**
 * Toggles the skin option, then sets the apply button by comparing all six options with their last
 * applied copies.
 */
class SkinCheckboxListener implements View.OnClickListener {

    final ResultActivity activity;

    SkinCheckboxListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		
		// Offline taps only show a toast; the flag and checkbox image stay unchanged.
		if (ImageUtils.isNetworkAvailable(activity)) {
			
			// The two tests are opposites, so each online tap flips the flag exactly once.
			// Example: skinEnabled true becomes false and shows the unchecked image.
			if (activity.skinEnabled) {
				
				activity.skinEnabled = false;
				activity.skinButton.setBackgroundResource(R.drawable.checkbox_uncheked);
				
			} else if (!activity.skinEnabled) {
				
				activity.skinEnabled = true;
				activity.skinButton.setBackgroundResource(R.drawable.checkbox_cheked);
				
			}
				
			// ^ binds tighter than |, so each flag is XORed with its Temp copy before the results
			// are ORed. Example: skin true, skinTemp false gives true, so Apply is enabled.
			if (activity.skinEnabled ^ activity.skinEnabledTemp | activity.eyeEnabled ^ activity.eyeEnabledTemp | activity.teethEnabled ^ activity.teethEnabledTemp | activity.shineEnabled ^ activity.shineEnabledTemp | activity.wrinkleEnabled ^ activity.wrinkleEnabledTemp | activity.colorEnabled ^ activity.colorEnabledTemp) {
		
				// A single differing flag is enough to show black Apply text on the normal
				// background and make the button clickable.
				activity.appliedButton.setText(activity.getResources().getString(R.string.apply));
		    	activity.appliedButton.setTextColor(Color.BLACK);
		    	activity.appliedButton.setBackgroundResource(R.drawable.button);
		    	activity.appliedButton.setEnabled(true);
		    	
			} else if ((activity.skinEnabled == activity.skinEnabledTemp) | (activity.eyeEnabled == activity.eyeEnabledTemp) | (activity.teethEnabled == activity.teethEnabledTemp) | (activity.shineEnabled == activity.shineEnabledTemp) | (activity.wrinkleEnabled == activity.wrinkleEnabledTemp) | (activity.colorEnabled == activity.colorEnabledTemp)) {
				
				// Reached only when every option equals its Temp copy, so the button shows Applied
				// and is disabled.
				activity.appliedButton.setText(activity.getResources().getString(R.string.applied));
		    	// Example: skin was ticked and is now unticked again while the other five flags
		    	// already match their Temp copies, so the button returns to the disabled Applied
		    	// state.
		    	activity.appliedButton.setTextColor(Color.GRAY);
		    	activity.appliedButton.setBackgroundResource(R.drawable.button_disabled);
		    	activity.appliedButton.setEnabled(false);
			}
		
		} else {
			Toast.makeText(activity, activity.getResources().getString(R.string.not_internet), Toast.LENGTH_LONG).show();
		}

	}

}
