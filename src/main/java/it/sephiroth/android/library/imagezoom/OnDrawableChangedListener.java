/*
 * Callback that setImageDrawable calls once the new drawable, possibly null, has been shown and
 * placed.
 */
package it.sephiroth.android.library.imagezoom;

import android.graphics.drawable.Drawable;

/**
 * Told when the view shows a new drawable.
 */
public interface OnDrawableChangedListener
{
	void onDrawableChanged( Drawable drawable );
}
