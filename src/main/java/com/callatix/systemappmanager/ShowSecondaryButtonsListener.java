/*
 * Reacts to the end of an animation by making the DetailsFragment's secondary buttons visible and
 * relabeling its manage button as close; the start and repeat callbacks do nothing.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.view.animation.Animation;

/**
 * The secondary buttons appear only when the animation ends. The label is looked up through the
 * button, so a fragment detached by then still gets it.
 */
final class ShowSecondaryButtonsListener implements Animation.AnimationListener {
    final DetailsFragment fragment;
    
    ShowSecondaryButtonsListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Both views are read from the fragment at animation end, so they must be set by then or
        // this throws.
        fragment.secondaryButtons.setVisibility(View.VISIBLE);
        fragment.manageButton.setText(R.string.close);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
