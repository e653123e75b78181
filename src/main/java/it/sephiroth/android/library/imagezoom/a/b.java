package it.sephiroth.android.library.imagezoom.a;

/**
 * Easing curve: the value at a time, from a start value b changing by c over a duration d.
 */
public interface b 
{
	/** Ease in and out. */
	double a( double time, double b, double c, double d );

	/** Ease out. */
	double b( double time, double b, double c, double d );
}
