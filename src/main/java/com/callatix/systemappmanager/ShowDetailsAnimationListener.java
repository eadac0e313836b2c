package com.callatix.systemappmanager;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation callback for the details view; only the end event does work, start and repeat stay
 * empty.
 */
final class ShowDetailsAnimationListener implements Animation.AnimationListener {
    final DetailsFragment fragment;
    
    ShowDetailsAnimationListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    // Shows the main buttons once the animation has finished
    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.mainButtons.setVisibility(View.VISIBLE);
        // The buttons are made visible before stopAnimating runs on the fragment.
        DetailsFragment.stopAnimating(fragment);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
