package to.pho.visagelab;

import it.sephiroth.android.library.imagezoom.c;

class ZoomEmptyStartListener implements c {

    final ResultActivity activity;

    ZoomEmptyStartListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	/**
	 * Callback required by the zoom library; it does nothing.
	 */
	@Override
	public void a() {
	}
	
}
