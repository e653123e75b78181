package it.sephiroth.android.library.imagezoom.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws a bitmap at its origin.
 *
 */
public class a extends Drawable {
    
    protected Bitmap a;
    /**
     * c is the width and b the height, both 0 when the bitmap is null.
     */
    protected int c;
    protected int b;
    protected Paint d;
    
    public a(Bitmap bm) {        
        super();
        
        a = bm;
        
        if (a != null) {
            c = a.getWidth();
            b = a.getHeight();
        }
        else {
            c = 0;
            b = 0;
        }
        
        // One paint serves draw, setAlpha and setColorFilter; filtering smooths the bitmap when
        // the canvas scales it.
        d = new Paint();
        d.setDither( true );
        d.setFilterBitmap( true );
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {        
        // A recycled bitmap is skipped, since drawing one throws.
        if (a != null && !a.isRecycled()) {
            canvas.drawBitmap( a, 0, 0, d );
        }
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {        
        return b;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return c;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getMinimumHeight()
     */
    @Override
    public int getMinimumHeight() {
        // Minimum size reports the same values as the intrinsic size.
        return b;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getMinimumWidth()
     */
    @Override
    public int getMinimumWidth() {
        return c;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {        
        // Always translucent, as the bitmap or the paint alpha may leave pixels see-through.
        return PixelFormat.TRANSLUCENT;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        d.setAlpha( alpha );
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        d.setColorFilter( cf );
    }
};
