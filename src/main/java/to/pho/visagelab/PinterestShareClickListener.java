/*
 * On click, starts a ShareTask with the "pinterest" target and stores it in uploadTask, where a
 * back press can cancel it while it runs.
 */
package to.pho.visagelab;

import android.view.View;

class PinterestShareClickListener implements View.OnClickListener {

    final ShareActivity activity;

    PinterestShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadTask =
                (ShareTask) new ShareTask(activity, "pinterest").execute(new Void[0]);
    }
}
