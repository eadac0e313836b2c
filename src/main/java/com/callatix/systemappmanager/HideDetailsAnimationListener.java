/*
 * Animation listener that acts only when its animation ends: it hides the fragment's main buttons
 * and then calls stopAnimating. Start and repeat events run no code.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.view.animation.Animation;

final class HideDetailsAnimationListener implements Animation.AnimationListener {
    final DetailsFragment fragment;
    
    HideDetailsAnimationListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    /*
     * Hides the main buttons once the animation has finished
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.mainButtons.setVisibility(View.INVISIBLE);
        // stopAnimating is called after the visibility change, so it runs with the buttons already
        // hidden.
        DetailsFragment.stopAnimating(fragment);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
