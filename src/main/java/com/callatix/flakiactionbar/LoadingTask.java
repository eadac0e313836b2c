/*
 * The handler must be on the main looper, since LoadingDoneRunnable touches views; the sleep runs
 * here, off the UI thread.
 */
package com.callatix.flakiactionbar;

import android.os.Handler;

/**
 * Runs on its own thread while the loading image is shown; after 10 s it hands the ending to the
 * UI thread through the main-looper handler.
 */
final class LoadingTask implements Runnable {
	LoadingTask(CallatixFragmentActionBarActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	final CallatixFragmentActionBarActivity activity;
	private final Handler handler;

	@Override
	public final void run() {
		try {
			Thread.sleep(10000); // how long the image stays
		} catch (InterruptedException ex) {
		}
		// After an interrupt the ending is posted at once instead of after the full 10 s.
		handler.post(new LoadingDoneRunnable(activity));
	}
}
