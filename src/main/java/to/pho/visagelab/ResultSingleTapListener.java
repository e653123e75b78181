/*
 * Single-tap callback object for the zoom library; it holds the ResultActivity but does nothing on
 * a tap.
 */
package to.pho.visagelab;

import it.sephiroth.android.library.imagezoom.SingleTapListener;

class ResultSingleTapListener implements SingleTapListener {

    final ResultActivity activity;

    ResultSingleTapListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	/**
	 * Callback required by the zoom library; it does nothing.
	 */
	@Override
	public void onSingleTap() {
	}
	
}
