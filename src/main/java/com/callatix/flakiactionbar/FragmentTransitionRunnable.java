/*
 * Only hides the overlay; FragmentTransitionTask clears the transitioning flag on its own thread,
 * so the two can finish in either order.
 */
package com.callatix.flakiactionbar;

import android.view.View;

/**
 * Posted on a view by switchFragments, so it runs on the UI thread once the transition has
 * played: the overlay comes off and taps reach the fragments again.
 */
final class FragmentTransitionRunnable implements Runnable {
	FragmentTransitionRunnable(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	final CallatixFragmentActionBarActivity activity;

	@Override
	public final void run() {
		activity.prekrivacFrameMove.setVisibility(View.GONE);
	}
}
