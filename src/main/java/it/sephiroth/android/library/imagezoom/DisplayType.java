package it.sephiroth.android.library.imagezoom;

/**
 * How the view places an image at scale 1.
 */
public enum DisplayType
{
	/** Scaled to fit the view, up or down, and centered. */
	FIT_TO_SCREEN,
	/** Scaled down to fit when larger than the view, otherwise shown at its size; centered. */
	FIT_IF_BIGGER
}
