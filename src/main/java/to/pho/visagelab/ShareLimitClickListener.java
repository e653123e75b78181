/*
 * Opens FaqActivity when the limit text on the share screen is clicked, passing a "show" extra set
 * to true, while the share screen stays open underneath.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

class ShareLimitClickListener implements View.OnClickListener {

    final ShareActivity activity;

    ShareLimitClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(activity, FaqActivity.class);
        intent.putExtra("show", true);
        activity.startActivity(intent);
    }

}
