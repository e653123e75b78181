/*
 * Turns touch events into zoom and pan on the base view. onTouchEvent feeds every event to the
 * scale detector, and to the gesture detector only while no pinch is in progress, so a two-finger
 * gesture never also scrolls. ScaleListener sets pinchScaled when a pinch changes the scale, and
 * the finger lift that ends the gesture brings a scale below the minimum back up. Double taps
 * alternate between zooming in by doubling and returning to the minimum; doubleTapDirection tracks
 * which comes next, and a pinch resets it to 1.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase driven by touch: a pinch scales through ScaleListener, a drag pans, a fling scrolls
 * through ScrollRunnable, a single tap tells the SingleTapListener, a double tap zooms and tells the DoubleTapListener.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
	/** Double tap direction: 1 zooms in toward the maximum, -1 goes back to the minimum. */
	protected int doubleTapDirection = 1;
	/** False while processing: the view does not react to touches. */
	protected boolean touchEnabled = true;
	/** Set by a pinch that changed the scale; checked when the gesture ends. */
	protected boolean pinchScaled = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private SingleTapListener singleTapListener;
	private DoubleTapListener doubleTapListener;

	public ImageViewTouch( Context context )
	{
		super( context );
		init( context );
	}

	public ImageViewTouch( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context );
	}

	/**
	 * Both detectors act on this same view; ScaleListener reads and writes touchEnabled,
	 * pinchScaled and doubleTapDirection directly.
	 */
	private void init( Context context )
	{
		scaleDetector = new ScaleGestureDetector( context, new ScaleListener( this ) );
		gestureDetector = new GestureDetector( context, new GestureListener() );
	}

	public void setProcessing( boolean processing )
	{
		touchEnabled = !processing;
	}

	public void setSingleTapListener( SingleTapListener listener )
	{
		singleTapListener = listener;
	}

	public void setDoubleTapListener( DoubleTapListener listener )
	{
		doubleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// While processing, the event is not consumed and neither detector sees it.
		if ( !touchEnabled )
			return false;
		scaleDetector.onTouchEvent( event );
		if ( !scaleDetector.isInProgress() )
			gestureDetector.onTouchEvent( event );
		// The check runs after both detectors, on the lift of the last finger, so a pinch that
		// went below the minimum returns to it only once the gesture is over.
		if ( event.getActionMasked() == MotionEvent.ACTION_UP && pinchScaled )
		{
			pinchScaled = false;
			restoreMinScale( getScale() );
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed( MotionEvent e )
		{
			if ( singleTapListener != null )
				singleTapListener.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTap( MotionEvent e )
		{
			float scale = getScale();
			float target;
			// Example with range 1 to 4: taps go from 1 to 2, then from 2 to 4, which flips the
			// direction, then back to 1. A scale already at or above the maximum also goes to the
			// minimum.
			if ( doubleTapDirection == 1 && scale < getMaxScale() )
			{
				target = Math.min( getMaxScale(), scale * 2 );
				if ( target >= getMaxScale() )
					doubleTapDirection = -1;
			}
			else
			{
				target = getMinScale();
				doubleTapDirection = 1;
			}
			zoomTo( target, e.getX(), e.getY(), 300 );
			if ( doubleTapListener != null )
				doubleTapListener.onDoubleTap();
			return true;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
		{
			// Panning is ignored at scale 1 or below and with more than one finger down; returning
			// false leaves the event unused.
			if ( e2.getPointerCount() > 1 || getScale() <= 1f )
				return false;
			scrollImageBy( -distanceX, -distanceY );
			return true;
		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			if ( e2.getPointerCount() > 1 || getScale() <= 1f )
				return false;
			// The eased scroll starts at three times its mean speed, so over 300 ms it starts at
			// the fling's velocity when it covers a tenth of it.
			handler.post( new ScrollRunnable( ImageViewTouch.this, 300, System.currentTimeMillis(), velocityX / 10, velocityY / 10 ) );
			return true;
		}
	}
}
