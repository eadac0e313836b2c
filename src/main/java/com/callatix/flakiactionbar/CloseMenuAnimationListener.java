/*
 * Finishes closing the pop-up menu once the shrink animation started by closeMenu ends. It hides
 * the dimmer and menu, reports the tapped item's id, then releases the animation and tap guards.
 */
package com.callatix.flakiactionbar;

import android.view.View;
import android.view.animation.Animation;

final class CloseMenuAnimationListener implements Animation.AnimationListener {
		private final int menuId;

		CloseMenuAnimationListener(CallatixFragmentActionBarActivity activity, int menuId) {
            this.activity = activity;
            this.menuId = menuId;
        }
        
		final CallatixFragmentActionBarActivity activity; 	
        @Override 
        public final void onAnimationRepeat(Animation a) {

        }

        @Override
        public final void onAnimationStart(Animation a) {

        }

        @Override
        public final void onAnimationEnd(Animation a) {     
        	activity.dimerSettings.setVisibility(View.GONE);	
    		activity.linearniZaMenuWrap.setVisibility(View.GONE);
        	// 101 closes the menu without selecting an item
        	if(menuId != 101){
        		activity.onMenuItemSelected(menuId);
        	}
    		
        	// The flags are cleared only after onMenuItemSelected returns. While it runs,
        	// toggleMenu will not open the menu and goBack is skipped, because itemTapped is still
        	// true.
        	activity.animating = false;
        	activity.itemTapped = false;
        }
}
