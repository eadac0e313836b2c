package com.callatix.systemappmanager;

import android.view.View;
import android.view.animation.Animation;

/**
 * The secondary buttons appear only when the animation ends. getActivity() must still be non-null
 * then for the label lookup.
 */
final class CloseAnimationListener implements Animation.AnimationListener {
    final DetailsFragment fragment;
    
    CloseAnimationListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        fragment.secondaryButtons.setVisibility(View.VISIBLE);
        fragment.manageButton.setText(fragment.getActivity().getString(
                R.string.close));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
