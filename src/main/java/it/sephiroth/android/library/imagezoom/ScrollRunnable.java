/*
 * Animates a fling as an eased pan. Each frame, run on the view's handler, computes the eased
 * distance covered so far, pans by the part not yet applied, and reposts itself until the duration
 * is reached. The pan has no bounds while the animation moves. The last frame checks where the
 * image sits and pans it back into place, either centred or with no gap at its edges.
 */
package it.sephiroth.android.library.imagezoom;

import android.graphics.RectF;

class ScrollRunnable implements Runnable
{
        final ImageViewTouchBase view;
        private final double durationMs;
        private final long startTime;
        /**
         * These are total distances in view pixels over the whole animation; ImageViewTouch passes
         * a tenth of the fling velocity.
         */
        private final double distanceX;
        private final double distanceY;
        double appliedX;
        double appliedY;
        
        ScrollRunnable( ImageViewTouchBase view, double duration, long startTime, double targetX, double targetY )
        {
                this.view = view;                
                this.durationMs = duration;
                this.startTime = startTime;
                this.distanceX = targetX;
                this.distanceY = targetY;
                appliedX = 0;
                appliedY = 0;
        }
        
        public void run()
        {
                // Wall-clock time is used, so a late frame jumps ahead instead of slowing the
                // animation.
                long now = System.currentTimeMillis();
                // Elapsed time is capped at the duration, so the last frame lands exactly on the
                // target.
                double currentMs = Math.min( durationMs, ( now - startTime ) );
                
                double x = view.easing.easeOut( currentMs, 0, distanceX, durationMs );
                double y = view.easing.easeOut( currentMs, 0, distanceY, durationMs );
                
                // appliedX and appliedY hold the distance already applied, so only the delta moves the view;
                // e.g. eased 30 after 20 moves 10.
                view.panBy( x - appliedX, y - appliedY );
                appliedX = x;
                appliedY = y;
                
                if ( currentMs < durationMs )
                {
                        view.handler.post( this );
                }
                else
                {
                        // After the last frame, a nonzero left or top from view.getCenter is passed on to
                        // view.scrollImageBy.
                        RectF centerRect = view.getCenter( view.userMatrix, true, true );
                                                
                        // No correcting pan is made when the image already sits in place.
                        if (centerRect.left != 0 || centerRect.top != 0)
                        {
                                view.scrollImageBy ( centerRect.left, centerRect.top );
                        }
                }
        }
}
