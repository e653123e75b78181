/*
 * Drawable-change callback for the zoom library. Each time the zoom view reports a new drawable,
 * it hands the activity's shared fadeOutAnimation to the original image view. The animation and
 * the view both belong to ResultActivity; this class keeps no state of its own.
 */
package to.pho.visagelab;

import android.graphics.drawable.Drawable;
import android.view.View;

class ResultDrawableChangedListener implements it.sephiroth.android.library.imagezoom.OnDrawableChangedListener {

    final ResultActivity activity;

    ResultDrawableChangedListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	@Override
	public void onDrawableChanged(Drawable drawable) {

		// Attaches the fade-out animation to the original image once the zoom view reports a
		// loaded drawable, unless the original is already hidden.
		if (activity.originalImageView.getVisibility() == View.VISIBLE) {
			activity.originalImageView.setAnimation(activity.fadeOutAnimation);
		}
	}
	}
