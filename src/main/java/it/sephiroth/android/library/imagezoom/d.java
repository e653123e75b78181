package it.sephiroth.android.library.imagezoom;

import android.view.ScaleGestureDetector;

/**
 * The first scale event only sets a; later events with a span change rescale the view.
 */
public class d extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	protected boolean a = false;
	final ImageViewTouch	b;
	
	public d(ImageViewTouch view){
		this.b = view;
	}
		
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float spanDiff = detector.getCurrentSpan() - detector.getPreviousSpan();
		float scaleFactor = b.getScale() * detector.getScaleFactor();
					
		if ( b.f)
		if( a && spanDiff != 0 ) {	
			b.x = true;	
			// The lower bound sits 0.1 under the minimum scale, e.g. a minimum of 1.0 allows 0.9.
			scaleFactor = Math.min( b.getMaxScale(), Math.max( scaleFactor, b.getMinScale() - 0.1f ) );
			b.b( scaleFactor, detector.getFocusX(), detector.getFocusY() ); 
			b.a = 1;
			b.invalidate();
		} else if ( !a ) {			
			a = true;
		}
		
		return true;
	}
}
