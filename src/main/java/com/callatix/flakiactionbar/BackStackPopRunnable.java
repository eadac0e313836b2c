package com.callatix.flakiactionbar;

import android.view.View;

/**
 * Posted on a view by goBack, so it runs on the UI thread once the pop has played: it ends the
 * pop, takes off the overlay a switch may have left and shows the menu button again (the screens
 * opened over the list hide it).
 */
final class BackStackPopRunnable implements Runnable {
	BackStackPopRunnable(CallatixFragmentActionBarActivity activity) {
		this.outer = activity;
	}

	final CallatixFragmentActionBarActivity outer;

	@Override
	public final void run() {
		outer.transitioning = false;
		outer.prekrivacFrameMove.setVisibility(View.GONE);
		outer.updateSettingsButton();
	}
}
