/*
 * On click, asks IntentUtils for a store intent built from the application context with both
 * boolean arguments false, and starts it from the pro activity.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.IntentUtils;

class ProUpgradeClickListener implements View.OnClickListener {

    final ProUpgradeActivity activity;

    ProUpgradeClickListener(ProUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = IntentUtils.createStoreIntent(activity.getApplicationContext(), false, false);
        activity.startActivity(intent);
    }

}
