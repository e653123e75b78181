package it.sephiroth.android.library.imagezoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Deferred call to the view's b with the drawable, the matrix, the end scale and the start scale,
 * in that order.
 */
class e implements Runnable
{
        final ImageViewTouchBase a;
        private final Drawable b;
        private final Matrix c;
        private final float e;
        private final float d;
        
        e( ImageViewTouchBase view, Drawable drawable, Matrix matrix, float endScale, float startScale )
        {
                this.a = view;
                this.b = drawable;
                this.c = matrix;
                this.e = endScale;
                this.d = startScale;
        }
        
        public void run() 
        {
                a.b( b, c, e, d );
        }
}
