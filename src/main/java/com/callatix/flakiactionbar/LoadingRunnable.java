package com.callatix.flakiactionbar;

/**
 * Calls showLoadingImage without checking loadingEnabled.
 */
final class LoadingRunnable implements Runnable {
	LoadingRunnable(CallatixFragmentActionBarActivity activity) {
        this.outer = activity;
    }

	final CallatixFragmentActionBarActivity outer; 	
	
	@Override
	public final void run(){	
		outer.showLoadingImage();
	}
}
