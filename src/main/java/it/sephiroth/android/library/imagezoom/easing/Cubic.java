/*
 * Cubic easing curves used for the zoom (easeInOut) and the fling scroll (easeOut). Both start at
 * b and end at b + c when time equals d.
 */
package it.sephiroth.android.library.imagezoom.easing;

/**
 * Cubic easing: ease-in-out and ease-out curves.
 */
public class Cubic implements Easing 
{
	/**
	 * At time d/2 this returns b + c/2.
	 */
	public double easeInOut( double time, double b, double c, double d ) 
	{
		double t = time / ( d / 2 );
		if ( t < 1 )
			return t * ( c / 2 * t * t ) + b;
		double t2 = t - 2;
		return ( t2 * ( t2 * t2 ) + 2 ) * ( c / 2 ) + b;
	}

	/**
	 * At time d this returns b + c.
	 */
	public double easeOut( double time, double b, double c, double d ) 
	{
		// Example: with c 100 over d 300, time 150 gives t = -0.5 and (-0.125 + 1) * 100 = 87.5,
		// so most of the distance is covered early.
		double t = time / d - 1;
		return ( t * ( t * t ) + 1 ) * c + b;
	}	
}
