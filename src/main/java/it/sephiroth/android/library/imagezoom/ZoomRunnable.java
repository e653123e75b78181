/*
 * Each frame reads the elapsed wall-clock time and eases the scale from startScale by deltaScale.
 * It applies the result with the view's immediate zoomTo about the fixed focus, which also
 * re-centres the image. The runnable reposts itself on the view's handler until the duration has
 * passed, then restores the minimum and centres once more.
 */
package it.sephiroth.android.library.imagezoom;

/**
 * Eased zoom around a fixed focus point, reposted each frame until the duration elapses.
 */
class ZoomRunnable implements Runnable 
{
        private final float durationMs;
        private final long startTime;
        
        private final float deltaScale;
        private final float startScale;
        
        private final float focusX;
        private final float focusY;
        final ImageViewTouchBase view;
        
        ZoomRunnable( ImageViewTouchBase view, float duration, long startTime, float endScale, float startScale, float focusX, float focusY )
        {
                this.view = view;
                this.durationMs = duration;
                this.startTime = startTime;
                this.deltaScale = endScale;
                this.startScale = startScale;
                this.focusX = focusX;
                this.focusY = focusY;
        }
        
        @Override
        public void run() 
        {
                long now = System.currentTimeMillis();
                // The time is capped so the final frame lands exactly on startScale plus
                // deltaScale.
                float currentMS = Math.min( durationMs, ( now - startTime ) );
                                                        
                // deltaScale is the total change added to startScale; e.g. startScale 1 and deltaScale 2 end at 3.
                float newScale = (float) view.easing.easeInOut( currentMS, 0, deltaScale, durationMs ) + startScale;
                
                // The scale never drops below 1 while animating.
                if ( newScale < 1f )
                        newScale = 1f;
            
                // zoomTo scales by the ratio to the current scale, so each frame sets an absolute
                // scale rather than adding to the last one.
                view.zoomTo( newScale, focusX, focusY );
                
                if ( currentMS < durationMs )
                {
                        view.handler.post( this );
                }
                else
                {
                        view.restoreMinScale ( view.getScale() );
                        view.center ( true, true );
                }
        }
}
