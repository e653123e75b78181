/*
 * Starts the DownloadToGallery service on click, with the share screen's thumbUrl parsed as the
 * intent data, so the service gets the remote result URL rather than a local file path.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import to.pho.visagelab.services.DownloadToGallery;

class DownloadClickListener implements View.OnClickListener {

    final ShareActivity activity;

    DownloadClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), DownloadToGallery.class);
        intent.setData(Uri.parse(activity.thumbUrl));
        activity.startService(intent);
    }
}
