/*
 * On click, builds a store intent through IntentUtils from the application context with both
 * boolean arguments false, and starts it from the share screen.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

import to.pho.visagelab.bitmaps.IntentUtils;

class ShareGetProClickListener implements View.OnClickListener {

    final ShareActivity activity;

    ShareGetProClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = IntentUtils.createStoreIntent(activity.getApplicationContext(), false, false);
        activity.startActivity(intent);
    }

}
