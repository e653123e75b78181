/*
 * Image view that draws its drawable through the product of two matrices: baseMatrix, which
 * placeImage rebuilds from the drawable size, the view size and the display type, and userMatrix,
 * which holds the zoom and pan. Every change to either matrix reaches the screen through
 * getImageViewMatrix and setImageMatrix. A call to set an image or to zoom that arrives before the
 * view has a width is stored, and onLayout replays it, the image first and the zoom second. Zooms
 * and scrolls end with center, which keeps a smaller image centred and a larger one free of gaps
 * at its edges.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.easing.Cubic;
import it.sephiroth.android.library.imagezoom.easing.Easing;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/**
 * Image view that places its drawable by the display type (the base matrix) and zooms and pans
 * it with userMatrix on top. Scale 1 is the image as the display type places it.
 */
public class ImageViewTouchBase extends ImageView
{
	/** Easing of the animated zoom (easeInOut) and scroll (easeOut). */
	protected Easing easing = new Cubic();
	/** Runs the animation frames. */
	protected Handler handler = new Handler( Looper.getMainLooper() );
	/** The user's zoom and pan, applied after the base matrix. */
	protected Matrix userMatrix = new Matrix();

	/**
	 * baseMatrix holds only the display-type placement; displayMatrix is refilled by
	 * getImageViewMatrix on every call and then handed to setImageMatrix.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * The default range is 1 to 4. setImageBitmap(Bitmap) passes these same values back in, so it
	 * never changes the range.
	 */
	private float minZoom = 1f;
	private float maxZoom = 4f;
	private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
	private OnDrawableChangedListener drawableListener;
	/** A call made before the view had a size; onLayout runs it. */
	private Runnable layoutRunnable;
	/** A zoom asked for before the view had a size; onLayout runs it after the image is set. */
	private Runnable layoutZoom;

	public ImageViewTouchBase( Context context )
	{
		super( context );
		setScaleType( ScaleType.MATRIX );
	}

	public ImageViewTouchBase( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setScaleType( ScaleType.MATRIX );
	}

	public void setDisplayType( DisplayType type )
	{
		if ( type != displayType )
		{
			displayType = type;
			// The new type takes effect in onLayout, which rebuilds the base matrix through
			// placeImage.
			requestLayout();
		}
	}

	/** The zoom range used by pinch, double tap and the animated zoom. */
	public void setZoomRange( float min, float max )
	{
		minZoom = min;
		maxZoom = max;
	}

	public float getMinScale()
	{
		return minZoom;
	}

	public float getMaxScale()
	{
		return maxZoom;
	}

	public void setOnDrawableChangedListener( OnDrawableChangedListener listener )
	{
		drawableListener = listener;
	}

	/** The user's zoom and pan (a copy), which setImageBitmap(Bitmap, Matrix, float, float) takes back. */
	public Matrix getDisplayMatrix()
	{
		return new Matrix( userMatrix );
	}

	public float getScale()
	{
		// The scale is the x scale of userMatrix alone, so 1 means the image as the base matrix
		// places it, whatever its pixel size.
		float[] values = new float[9];
		userMatrix.getValues( values );
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageBitmap( Bitmap bitmap )
	{
		setImageBitmap( bitmap, null, maxZoom, minZoom );
	}

	/**
	 * Shows the bitmap with the matrix as the user's zoom and pan (null for none). The last two
	 * are the end and the start of the zoom range; they replace the range only when the end lies
	 * above the start, so e.g. (1, 1) keeps the current range.
	 */
	public void setImageBitmap( Bitmap bitmap, Matrix matrix, float endScale, float startScale )
	{
		setImageDrawable( bitmap != null ? new FastBitmapDrawable( bitmap ) : null, matrix, endScale, startScale );
	}

	/** As setImageBitmap(Bitmap, Matrix, float, float); before the view has a size it waits for layout in SetDrawableRunnable. */
	protected void setImageDrawable( Drawable drawable, Matrix matrix, float endScale, float startScale )
	{
		// Without a width, the base matrix cannot be computed. The call is kept for onLayout
		// instead, and a later call made before layout replaces an earlier one.
		if ( getWidth() <= 0 )
		{
			layoutRunnable = new SetDrawableRunnable( this, drawable, matrix, endScale, startScale );
			return;
		}
		if ( endScale > startScale )
		{
			minZoom = startScale;
			maxZoom = endScale;
		}
		super.setImageDrawable( drawable );
		// userMatrix is reset before the given matrix is copied in, so a null matrix shows the
		// image at scale 1 with no pan.
		userMatrix.reset();
		if ( matrix != null )
			userMatrix.set( matrix );
		// placeImage must follow super.setImageDrawable, because it reads the new drawable's size.
		placeImage();
		if ( drawableListener != null )
			drawableListener.onDrawableChanged( drawable );
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );
		// Both fields are cleared before anything runs, so each deferred call runs once. With no
		// pending image, the current one is placed again for the new size.
		Runnable pending = layoutRunnable;
		Runnable zoom = layoutZoom;
		layoutRunnable = null;
		layoutZoom = null;
		if ( pending != null )
			pending.run();
		else
			placeImage();
		// The zoom runs after the image is set, so it scales the new image from its fresh base
		// placement.
		if ( zoom != null )
			zoom.run();
	}

	/** Sets the base matrix for the drawable, the view size and the display type. */
	private void placeImage()
	{
		baseMatrix.reset();
		Drawable drawable = getDrawable();
		if ( drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 )
		{
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			// Example: a 2000x1000 image in a 1000x1000 view gives min(0.5, 1) = 0.5. It is shown
			// at 1000x500 and moved down 250 to centre it. FIT_IF_BIGGER caps the factor at 1, so
			// smaller images keep their size.
			float scale = Math.min( getWidth() / width, getHeight() / height );
			if ( displayType == DisplayType.FIT_IF_BIGGER )
				scale = Math.min( scale, 1f );
			baseMatrix.postScale( scale, scale );
			baseMatrix.postTranslate( ( getWidth() - width * scale ) / 2, ( getHeight() - height * scale ) / 2 );
		}
		setImageMatrix( getImageViewMatrix() );
	}

	private Matrix getImageViewMatrix()
	{
		displayMatrix.set( baseMatrix );
		// postConcat applies userMatrix after the base, so zoom and pan act in view coordinates.
		displayMatrix.postConcat( userMatrix );
		return displayMatrix;
	}

	/**
	 * Zooms to the scale (kept within the zoom range) around the point (x, y), animated over
	 * durationMs through ZoomRunnable. Before the view has a size the zoom waits for layout, and runs after
	 * any image set meanwhile.
	 */
	public void zoomTo( final float scale, final float x, final float y, final float durationMs )
	{
		if ( getWidth() <= 0 )
		{
			layoutZoom = new Runnable()
			{
				public void run()
				{
					zoomTo( scale, x, y, durationMs );
				}
			};
			return;
		}
		// Example with range 1 to 4: a request for 6 animates to 4, and one for 0.5 animates to 1.
		// ZoomRunnable gets the change from the current scale, not the target itself.
		float target = Math.min( maxZoom, Math.max( minZoom, scale ) );
		float startScale = getScale();
		handler.post( new ZoomRunnable( this, durationMs, System.currentTimeMillis(), target - startScale, startScale, x, y ) );
	}

	/** Zooms to the scale around the point (x, y) at once, without limits, then keeps the image placed. */
	protected void zoomTo( float scale, float centerX, float centerY )
	{
		// delta is the factor from the current scale. For example, going from 2 to 3 posts a 1.5
		// scale about the centre point, which stays fixed on screen.
		float delta = scale / getScale();
		userMatrix.postScale( delta, delta, centerX, centerY );
		setImageMatrix( getImageViewMatrix() );
		center( true, true );
	}

	/** After a zoom: a scale under the minimum (a pinch may go 0.1 under) goes back to it. */
	protected void restoreMinScale( float scale )
	{
		// This zoom is immediate rather than animated, and is made about the view's middle.
		if ( scale < minZoom )
			zoomTo( minZoom, getWidth() / 2f, getHeight() / 2f );
	}

	/** Moves the image by (dx, dy) with no bounds. */
	protected void panBy( double dx, double dy )
	{
		userMatrix.postTranslate( (float) dx, (float) dy );
		setImageMatrix( getImageViewMatrix() );
	}

	/** Moves the image by (dx, dy), then keeps it placed. */
	protected void scrollImageBy( float dx, float dy )
	{
		panBy( dx, dy );
		center( true, true );
	}

	/**
	 * The move that places the image shown through the user's matrix: centered on an axis where
	 * it is smaller than the view, else with no gap at its edges. It is in left (x) and top (y).
	 */
	protected RectF getCenter( Matrix matrix, boolean horizontal, boolean vertical )
	{
		Drawable drawable = getDrawable();
		if ( drawable == null )
			return new RectF( 0, 0, 0, 0 );

		// The given matrix is applied after the base, as in getImageViewMatrix, to find where the
		// image's full bounds land on screen.
		Matrix m = new Matrix( baseMatrix );
		m.postConcat( matrix );
		RectF rect = new RectF( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
		m.mapRect( rect );

		float dx = 0;
		float dy = 0;
		if ( horizontal )
			dx = offset( rect.left, rect.right, getWidth() );
		if ( vertical )
			dy = offset( rect.top, rect.bottom, getHeight() );
		return new RectF( dx, dy, 0, 0 );
	}

	private static float offset( float start, float end, int size )
	{
		// Example with a 1000-wide view: a 600-wide image from 100 to 700 moves by 100 to sit
		// centred at 200 to 800. A 1500-wide image from 50 to 1550 moves by -50 to close the left
		// gap. From -800 to 700 it moves by 300 to close the right gap.
		if ( end - start < size )
			return ( size - ( end - start ) ) / 2 - start;
		if ( start > 0 )
			return -start;
		if ( end < size )
			return size - end;
		return 0;
	}

	/** Places the image as getCenter(Matrix, boolean, boolean) says. */
	protected void center( boolean horizontal, boolean vertical )
	{
		RectF move = getCenter( userMatrix, horizontal, vertical );
		if ( move.left != 0 || move.top != 0 )
		{
			userMatrix.postTranslate( move.left, move.top );
			setImageMatrix( getImageViewMatrix() );
		}
	}
}
