/*
 * Empties the activity's Ad container once an animation ends. hideLoadingImage attaches it to the
 * loading image's slide-out, so the image is removed only after it has left the view.
 */
package com.callatix.flakiactionbar;

import android.view.animation.Animation;

final class AdClearAnimationListener implements Animation.AnimationListener {
	final CallatixFragmentActionBarActivity activity;

	AdClearAnimationListener(CallatixFragmentActionBarActivity activity) {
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
        activity.clearAdContainer();        
    }
}
