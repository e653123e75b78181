/*
 * Handles the result screen's upgrade button: it greys out two of ResultActivity's buttons and
 * opens ProUpgradeActivity on top of it.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

class UpgradeButtonClickListener implements View.OnClickListener {

    /**
     * The result screen whose buttons are disabled and which starts the upgrade screen.
     */
    final ResultActivity activity;

    UpgradeButtonClickListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onClick(View v) {
		// Disables the shares and ads buttons before opening the upgrade screen; nothing here
		// re-enables them.
		activity.sharesButton.setEnabled(false);
		activity.adsButton.setEnabled(false);
		Intent intent = new Intent(activity, ProUpgradeActivity.class);
		activity.startActivity(intent);
	}
	
}
