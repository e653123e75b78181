/*
 * Click handler for the rate prompt dialog. It raises the prompt threshold to 100, zeroes the
 * prompt count, and then launches the store intent that IntentUtils builds from the application
 * context.
 */
package to.pho.visagelab;

import android.content.DialogInterface;
import android.content.Intent;

import to.pho.visagelab.bitmaps.IntentUtils;

class RateClickListener implements DialogInterface.OnClickListener {

    final ResultActivity activity;

    RateClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The counters are written before the store intent is launched, so they change even if
		// launching fails.
		activity.prefs.setRatePromptThreshold(100);
		activity.prefs.setRatePromptCount(0);

		Intent intent = IntentUtils.createStoreIntent(activity.getApplicationContext(), false, true);
	    activity.startActivity(intent);
			
		  }

}
