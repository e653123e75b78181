/*
 * On click, starts a ShareTask with the "email" target and stores it in the activity's uploadTask,
 * so a back press can cancel it while it runs.
 */
package to.pho.visagelab;

import android.view.View;

class EmailShareClickListener implements View.OnClickListener {

    final ShareActivity activity;

    EmailShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.uploadTask =
                (ShareTask) new ShareTask(activity, "email").execute(new Void[0]);
    }
}
