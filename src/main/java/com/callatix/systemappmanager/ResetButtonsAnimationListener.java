/*
 * When the animation ends, hides the secondary buttons and sets the manage button's label back to
 * the manage string; start and repeat run no code.
 */
package com.callatix.systemappmanager;

import android.view.View;
import android.view.animation.Animation;

/**
 * Resets the buttons to default state
 */
final class ResetButtonsAnimationListener implements Animation.AnimationListener {
    final DetailsFragment fragment;
    
    ResetButtonsAnimationListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Each step has its own try, so a failure in hiding the secondary buttons still lets the
        // label reset run.
        try {
            fragment.secondaryButtons.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {
        }
        
        try {
            // getActivity returns null once the fragment is detached; the resulting exception is
            // caught and the label stays as it was.
            fragment.manageButton.setText(fragment.getActivity().getString(
                    R.string.manage));
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
