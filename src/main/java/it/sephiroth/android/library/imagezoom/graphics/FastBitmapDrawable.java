/*
 * Drawable around one bitmap, drawn unscaled at its origin so that the canvas matrix set by the
 * image view does all the placing. Its size comes from the bitmap, is fixed at construction, and
 * is also reported as its minimum size. Alpha and colour filter are stored on the single paint
 * used for drawing, and the opacity is always reported as translucent.
 */
package it.sephiroth.android.library.imagezoom.graphics;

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
public class FastBitmapDrawable extends Drawable {
    
    /**
     * The bitmap is kept as given. If it is recycled later it is still held, and draw then skips
     * it.
     */
    protected Bitmap bitmap;
    /**
     * intrinsicWidth is the width and intrinsicHeight the height, both 0 when the bitmap is null.
     */
    protected int intrinsicWidth;
    /**
     * Both are read once in the constructor, so they keep the bitmap's size even after it is
     * recycled.
     */
    protected int intrinsicHeight;
    protected Paint paint;
    
    public FastBitmapDrawable(Bitmap bm) {        
        super();
        
        bitmap = bm;
        
        if (bitmap != null) {
            intrinsicWidth = bitmap.getWidth();
            intrinsicHeight = bitmap.getHeight();
        }
        else {
            intrinsicWidth = 0;
            intrinsicHeight = 0;
        }
        
        // One paint serves draw, setAlpha and setColorFilter; filtering smooths the bitmap when
        // the canvas scales it.
        paint = new Paint();
        paint.setDither( true );
        paint.setFilterBitmap( true );
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {        
        // A recycled bitmap is skipped, since drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is drawn at 0,0 with no destination rectangle, so its size on screen is
            // set only by the canvas matrix.
            canvas.drawBitmap( bitmap, 0, 0, paint );
        }
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {        
        return intrinsicHeight;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getMinimumHeight()
     */
    @Override
    public int getMinimumHeight() {
        // Minimum size reports the same values as the intrinsic size.
        return intrinsicHeight;
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getMinimumWidth()
     */
    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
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
        // The alpha is stored on the paint, so it takes effect at the next draw.
        paint.setAlpha( alpha );
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // A null filter clears any earlier one, since Paint.setColorFilter accepts null.
        paint.setColorFilter( cf );
    }
};
