/*
 * On click, starts a ShareTask with the "facebook" target and keeps it in the activity's
 * uploadTask, so a back press can cancel it while it runs.
 */
package to.pho.visagelab;

import android.view.View;

class FacebookShareClickListener implements View.OnClickListener {

    final ShareActivity activity;

    FacebookShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadTask =
                (ShareTask) new ShareTask(activity, "facebook").execute(new Void[0]);
    }

}
