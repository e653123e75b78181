/*
 * Callback that ImageViewTouch calls on a confirmed single tap, not on either tap of a double tap.
 */
package it.sephiroth.android.library.imagezoom;

/**
 * Told of a single tap on the view.
 */
public interface SingleTapListener
{
	void onSingleTap();
}
