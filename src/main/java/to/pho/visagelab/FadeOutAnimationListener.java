/*
 * Listens to the fade of the original image on the result screen. When that fade ends or repeats,
 * originalImageView and popupText are removed from the layout. Only the end callback also clears
 * the animation, and the start callback does nothing.
 */
package to.pho.visagelab;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the original image and popup text both on end and on repeat, so a repeating animation
 * hides them after its first cycle.
 */
class FadeOutAnimationListener implements Animation.AnimationListener
{
	final ResultActivity editor;

	FadeOutAnimationListener(ResultActivity act)
	{
		editor = act;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// A hidden view that still holds an animation would take the result's touches.
		editor.originalImageView.clearAnimation();
		editor.originalImageView.setVisibility(View.GONE);
		editor.popupText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		// clearAnimation is not called on repeat, so the view is hidden while its animation stays
		// attached.
		editor.originalImageView.setVisibility(View.GONE);
		editor.popupText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
