/*
 * Callback interface that ImageViewTouch calls right after a double tap has started its animated
 * zoom.
 */
package it.sephiroth.android.library.imagezoom;

/**
 * Told of a double tap on the view, after the zoom it starts.
 */
public interface DoubleTapListener
{
	void onDoubleTap();
}
