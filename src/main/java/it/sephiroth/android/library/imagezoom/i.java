package it.sephiroth.android.library.imagezoom;

import android.graphics.drawable.Drawable;

/**
 * Told when the view shows a new drawable.
 */
public interface i
{
	void a( Drawable drawable );
}
