/*
 * Reopens the loading image when run; scheduleLoadingImage posts it with a 45 second delay.
 */
package com.callatix.flakiactionbar;

final class LoadingRunnable implements Runnable {
	LoadingRunnable(CallatixFragmentActionBarActivity activity) {
        this.activity = activity;
    }

	final CallatixFragmentActionBarActivity activity; 	
	
	@Override
	public final void run(){	
		activity.showLoadingImage();
	}
}
