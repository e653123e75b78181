/*
 * Share button handler. It disables the shares and ads buttons and opens ShareActivity, passing
 * the result URL from AppConfig and the activity's effectPath as extras.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.AppConfig;

class ShareButtonClickListener implements View.OnClickListener {

    final ResultActivity activity;

    ShareButtonClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		// Shares and ads are disabled first, then ShareActivity opens with two string extras,
		// which it reads by key.
		activity.sharesButton.setEnabled(false);
		activity.adsButton.setEnabled(false);
		Intent intent = new Intent(activity, ShareActivity.class);		
		intent.putExtra("thumb_url", AppConfig.getResultUrl());
		// effectPath holds whatever the effect handlers last set. After a None tap in
		// StylizeEffectClickListener it is the plain result path from prefs.
		intent.putExtra("path_effect", activity.effectPath);
        activity.startActivity(intent);
	}
	
}
