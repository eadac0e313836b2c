/*
 * Hides the image only; loading stays set, and LoadingDoneRunnable still runs when the pending
 * LoadingTask posts it.
 */
package com.callatix.flakiactionbar;

import android.view.View;

/**
 * A tap on the loading image slides it out at once; LoadingTask still ends the round and
 * schedules the next one.
 */
final class LoadingImageClickListener implements View.OnClickListener {
	final CallatixFragmentActionBarActivity activity;

	LoadingImageClickListener(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.hideLoadingImage();
	}
}
