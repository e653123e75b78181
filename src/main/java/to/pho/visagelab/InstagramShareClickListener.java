/*
 * Sends the local effect image to Instagram through an ACTION_SEND intent that is limited to the
 * Instagram package and titled with the enhancement string. When Instagram is not installed, a
 * long toast says so instead. The progress layout is shown and hidden within the same click,
 * because startActivity returns without waiting for the share to finish.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.psoft.photobeautifier.R;

class InstagramShareClickListener implements View.OnClickListener {

    final ShareActivity activity;

    InstagramShareClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isAppInstalled("com.instagram.android")) {
            activity.progressLayout.setVisibility(View.VISIBLE);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + activity.effectPath));
            share.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.enhancement));
            share.setPackage("com.instagram.android");
            activity.startActivity(share);
            activity.progressLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getResources()
                    .getString(R.string.insta_is_absent), Toast.LENGTH_LONG).show();
            activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
