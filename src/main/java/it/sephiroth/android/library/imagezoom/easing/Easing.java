package it.sephiroth.android.library.imagezoom.easing;

/**
 * Easing curve: the value at a time, from a start value b changing by c over a duration d.
 */
public interface Easing 
{
	/** Ease in and out. */
	double easeInOut( double time, double b, double c, double d );

	/** Ease out. */
	double easeOut( double time, double b, double c, double d );
}
