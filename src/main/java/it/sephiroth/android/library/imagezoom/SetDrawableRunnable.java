/*
 * Holds the arguments of a setImageDrawable call made before the view had a width. onLayout runs
 * it once the view has a size, which repeats the call with the same values.
 */
package it.sephiroth.android.library.imagezoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Deferred call to the view's setImageDrawable with the drawable, the matrix, the end scale and the start scale,
 * in that order.
 */
class SetDrawableRunnable implements Runnable
{
        final ImageViewTouchBase view;
        private final Drawable drawable;
        private final Matrix matrix;
        private final float endScale;
        private final float startScale;
        
        SetDrawableRunnable( ImageViewTouchBase view, Drawable drawable, Matrix matrix, float endScale, float startScale )
        {
                this.view = view;
                this.drawable = drawable;
                this.matrix = matrix;
                this.endScale = endScale;
                this.startScale = startScale;
        }
        
        public void run() 
        {
                // Calls back into the method that created it; since the view has a width by then,
                // that method proceeds instead of deferring again.
                view.setImageDrawable( drawable, matrix, endScale, startScale );
        }
}
