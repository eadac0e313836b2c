/*
 * Runs its steps in order on the UI thread: clearing transitioning lets switchFragments and goBack
 * be taken again, hiding the overlay lets taps through, and updateSettingsButton decides whether
 * the menu button shows.
 */
package com.callatix.flakiactionbar;

import android.view.View;

/**
 * Posted on a view by goBack, so it runs on the UI thread once the pop has played: it ends the
 * pop, takes off the overlay a switch may have left and shows the menu button again (the screens
 * opened over the list hide it).
 */
final class BackStackPopRunnable implements Runnable {
	BackStackPopRunnable(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	final CallatixFragmentActionBarActivity activity;

	@Override
	public final void run() {
		activity.transitioning = false;
		activity.prekrivacFrameMove.setVisibility(View.GONE);
		activity.updateSettingsButton();
	}
}
