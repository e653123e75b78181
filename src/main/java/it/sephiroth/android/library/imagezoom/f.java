package it.sephiroth.android.library.imagezoom;

import android.graphics.RectF;

class f implements Runnable
{
        final ImageViewTouchBase c;
        private final double d;
        private final long g;
        private final double e;
        private final double f;
        double a;
        double b;
        
        f( ImageViewTouchBase view, double duration, long startTime, double targetX, double targetY )
        {
                this.c = view;                
                this.d = duration;
                this.g = startTime;
                this.e = targetX;
                this.f = targetY;
                a = 0;
                b = 0;
        }
        
        public void run()
        {
                long now = System.currentTimeMillis();
                // Elapsed time is capped at the duration, so the last frame lands exactly on the
                // target.
                double currentMs = Math.min( d, ( now - g ) );
                
                double x = c.p.b( currentMs, 0, e, d );
                double y = c.p.b( currentMs, 0, f, d );
                
                // a and b hold the distance already applied, so only the delta moves the view;
                // e.g. eased 30 after 20 moves 10.
                c.a( x - a, y - b );
                a = x;
                b = y;
                
                if ( currentMs < d )
                {
                        c.q.post( this );
                }
                else
                {
                        // After the last frame, a nonzero left or top from c.a is passed on to
                        // c.c.
                        RectF centerRect = c.a( c.w, true, true );
                                                
                        if (centerRect.left != 0 || centerRect.top != 0)
                        {
                                c.c ( centerRect.left, centerRect.top );
                        }
                }
        }
}
