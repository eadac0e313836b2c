/*
 * Start and repeat are ignored; the end clears the activity's animating flag, which gates
 * toggleMenu and closeMenu starting another animation.
 */
package com.callatix.flakiactionbar;

import android.view.animation.Animation;

/**
 * When the open animation ends, toggleMenu and closeMenu may start another one.
 */
final class MenuOpenAnimationListener implements Animation.AnimationListener {
	final CallatixFragmentActionBarActivity activity;

	MenuOpenAnimationListener(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationRepeat(Animation a) {

	}

	@Override
	public final void onAnimationStart(Animation a) {

	}

	@Override
	public final void onAnimationEnd(Animation a) {
		activity.animating = false;
	}
}
