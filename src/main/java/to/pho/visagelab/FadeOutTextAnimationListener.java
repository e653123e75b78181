/*
 * Hides originalImageView and popupText when the animation it listens to ends or repeats. Unlike
 * FadeOutAnimationListener, it never clears the animation from originalImageView, and its start
 * callback does nothing.
 */
package to.pho.visagelab;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the original image and popup text on both end and repeat, so a repeating animation hides
 * them after its first cycle.
 */
class FadeOutTextAnimationListener implements Animation.AnimationListener
{
	final ResultActivity editor;

	FadeOutTextAnimationListener(ResultActivity act)
	{
		editor = act;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		editor.originalImageView.setVisibility(View.GONE);
		editor.popupText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		editor.originalImageView.setVisibility(View.GONE);
		editor.popupText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
