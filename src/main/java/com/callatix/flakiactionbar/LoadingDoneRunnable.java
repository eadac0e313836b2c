/*
 * The image is hidden and the next round scheduled while loading is still true; only then is
 * loading cleared, letting a new round start.
 */
package com.callatix.flakiactionbar;

/**
 * Posted by LoadingTask to the UI thread: slides the loading image out, schedules its return and
 * lets showLoadingImage run again.
 */
final class LoadingDoneRunnable implements Runnable {
	LoadingDoneRunnable(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	final CallatixFragmentActionBarActivity activity;

	@Override
	public final void run() {
		activity.hideLoadingImage();
		activity.scheduleLoadingImage();
		activity.loading = false;
	}
}
