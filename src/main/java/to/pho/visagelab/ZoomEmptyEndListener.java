package to.pho.visagelab;

class ZoomEmptyEndListener implements it.sephiroth.android.library.imagezoom.b_2 {

    final ResultActivity activity;

    ZoomEmptyEndListener(ResultActivity activity) {
        this.activity = activity;
    }
	
	/**
	 * Callback required by the zoom library; it does nothing.
	 */
	@Override
	public void a() {
	}
	
}
