/*
 * On click, starts a ShareTask with the "twitter" target and stores it in uploadTask, so a back
 * press can cancel it while it runs.
 */
package to.pho.visagelab;

import android.view.View;

class TwitterShareClickListener implements View.OnClickListener {

    final ShareActivity activity;

    TwitterShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadTask =
                (ShareTask) new ShareTask(activity, "twitter").execute(new Void[0]);
    }
}
