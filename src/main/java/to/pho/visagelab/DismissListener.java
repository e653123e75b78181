package to.pho.visagelab;

import android.view.View;

/**
 * Closes the effect gallery, marks it closed with galleryOpen, and shows the bottom buttons again.
 */
class DismissListener implements View.OnClickListener {
    final ResultActivity activity;

    DismissListener(ResultActivity resultActivity) {
        this.activity = resultActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.galleryLayout.setVisibility(View.GONE);
        this.activity.emptyLayout.setVisibility(View.GONE);
        this.activity.galleryOpen = false;
        this.activity.buttonsLayout.setVisibility(View.VISIBLE);
    }
}
