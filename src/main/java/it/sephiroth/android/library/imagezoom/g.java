package it.sephiroth.android.library.imagezoom;

/**
 * Eased zoom around a fixed focus point, reposted each frame until the duration elapses.
 */
class g implements Runnable 
{
        private final float e;
        private final long g;
        
        private final float b;
        private final float f;
        
        private final float c;
        private final float d;
        final ImageViewTouchBase a;
        
        g( ImageViewTouchBase view, float duration, long startTime, float endScale, float startScale, float focusX, float focusY )
        {
                this.a = view;
                this.e = duration;
                this.g = startTime;
                this.b = endScale;
                this.f = startScale;
                this.c = focusX;
                this.d = focusY;
        }
        
        @Override
        public void run() 
        {
                long now = System.currentTimeMillis();
                float currentMS = Math.min( e, ( now - g ) );
                                                        
                // b is the total change added to the start scale f; e.g. f 1 and b 2 end at 3.
                float newScale = (float) a.p.a( currentMS, 0, b, e ) + f;
                
                // The scale never drops below 1 while animating.
                if ( newScale < 1f )
                        newScale = 1f;
            
                a.b( newScale, c, d );
                
                if ( currentMS < e )
                {
                        a.q.post( this );
                }
                else
                {
                        a.a ( a.getScale() );
                        a.a ( true, true );
                }
        }
}
