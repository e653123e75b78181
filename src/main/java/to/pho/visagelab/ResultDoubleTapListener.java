/*
 * Double-tap callback object for the zoom library; it holds the ResultActivity and does nothing on
 * a double tap.
 */
package to.pho.visagelab;

class ResultDoubleTapListener implements it.sephiroth.android.library.imagezoom.DoubleTapListener {

    final ResultActivity activity;

    ResultDoubleTapListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	/**
	 * Callback required by the zoom library; it does nothing.
	 */
	@Override
	public void onDoubleTap() {
	}
	
}
