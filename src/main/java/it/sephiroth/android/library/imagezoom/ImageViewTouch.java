package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase driven by touch: a pinch scales through d, a drag pans, a fling scrolls
 * through f, a single tap tells the c listener, a double tap zooms and tells the b_2 listener.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
	/** Double tap direction: 1 zooms in toward the maximum, -1 goes back to the minimum. */
	protected int a = 1;
	/** False while processing: the view does not react to touches. */
	protected boolean f = true;
	/** Set by a pinch that changed the scale; checked when the gesture ends. */
	protected boolean x = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private c singleTapListener;
	private b_2 doubleTapListener;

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

	private void init( Context context )
	{
		scaleDetector = new ScaleGestureDetector( context, new d( this ) );
		gestureDetector = new GestureDetector( context, new GestureListener() );
	}

	public void setProcessing( boolean processing )
	{
		f = !processing;
	}

	public void setSingleTapListener( c listener )
	{
		singleTapListener = listener;
	}

	public void setDoubleTapListener( b_2 listener )
	{
		doubleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( !f )
			return false;
		scaleDetector.onTouchEvent( event );
		if ( !scaleDetector.isInProgress() )
			gestureDetector.onTouchEvent( event );
		if ( event.getActionMasked() == MotionEvent.ACTION_UP && x )
		{
			x = false;
			a( getScale() );
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed( MotionEvent e )
		{
			if ( singleTapListener != null )
				singleTapListener.a();
			return true;
		}

		@Override
		public boolean onDoubleTap( MotionEvent e )
		{
			float scale = getScale();
			float target;
			if ( a == 1 && scale < getMaxScale() )
			{
				target = Math.min( getMaxScale(), scale * 2 );
				if ( target >= getMaxScale() )
					a = -1;
			}
			else
			{
				target = getMinScale();
				a = 1;
			}
			ImageViewTouch.this.a( target, e.getX(), e.getY(), 300 );
			if ( doubleTapListener != null )
				doubleTapListener.a();
			return true;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
		{
			if ( e2.getPointerCount() > 1 || getScale() <= 1f )
				return false;
			c( -distanceX, -distanceY );
			return true;
		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			if ( e2.getPointerCount() > 1 || getScale() <= 1f )
				return false;
			// The eased scroll starts at three times its mean speed, so over 300 ms it starts at
			// the fling's velocity when it covers a tenth of it.
			q.post( new f( ImageViewTouch.this, 300, System.currentTimeMillis(), velocityX / 10, velocityY / 10 ) );
			return true;
		}
	}
}
