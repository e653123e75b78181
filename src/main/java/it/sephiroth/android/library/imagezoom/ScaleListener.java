/*
 * Pinch handler for ImageViewTouch. Each scale event multiplies the current scale by the
 * detector's factor, clamps the result, zooms about the focus point and marks pinchScaled, so the
 * finger lift can restore the minimum.
 */
package it.sephiroth.android.library.imagezoom;

import android.view.ScaleGestureDetector;

/**
 * The first scale event only sets started; later events with a span change rescale the view.
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	
	protected boolean started = false;
	final ImageViewTouch	view;
	
	public ScaleListener(ImageViewTouch view){
		this.view = view;
	}
		
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float spanDiff = detector.getCurrentSpan() - detector.getPreviousSpan();
		// The product is taken from the live scale on every event, since the detector's factor is
		// the change since the previous event.
		float scaleFactor = view.getScale() * detector.getScaleFactor();
					
		if ( view.touchEnabled)
		if( started && spanDiff != 0 ) {	
			view.pinchScaled = true;	
			// The lower bound sits 0.1 under the minimum scale, e.g. a minimum of 1.0 allows 0.9.
			scaleFactor = Math.min( view.getMaxScale(), Math.max( scaleFactor, view.getMinScale() - 0.1f ) );
			view.zoomTo( scaleFactor, detector.getFocusX(), detector.getFocusY() ); 
			// A pinch makes the next double tap zoom in again.
			view.doubleTapDirection = 1;
			view.invalidate();
		} else if ( !started ) {			
			started = true;
		}
		
		return true;
	}
}
