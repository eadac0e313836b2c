package com.callatix.flakiactionbar;

/**
 * Posted by LoadingTask to the UI thread: slides the loading image out, schedules its return and
 * lets showLoadingImage run again.
 */
final class LoadingDoneRunnable implements Runnable {
	LoadingDoneRunnable(CallatixFragmentActionBarActivity activity) {
		this.outer = activity;
	}

	final CallatixFragmentActionBarActivity outer;

	@Override
	public final void run() {
		outer.hideLoadingImage();
		outer.scheduleLoadingImage();
		outer.loading = false;
	}
}
