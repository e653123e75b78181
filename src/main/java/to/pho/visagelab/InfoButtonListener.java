/*
 * Handles the info button on the start screen by disabling the camera, gallery, model and info
 * buttons so no second action starts, then opening InfoActivity; MainActivity.onResume enables
 * them again.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.view.View;

class InfoButtonListener implements View.OnClickListener {
    final MainActivity activity;

    InfoButtonListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.cameraButton.setEnabled(false);
        this.activity.galleryButton.setEnabled(false);
        this.activity.girlModelButton.setEnabled(false);
        this.activity.guyModelButton.setEnabled(false);
        this.activity.infoButton.setEnabled(false);
        Intent info = new Intent(this.activity, InfoActivity.class);
        this.activity.startActivity(info);
    }
}
