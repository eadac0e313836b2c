/*
 * Handles clicks for the settings button, the dimmer and menu items. Clicks from vPrekrivac are
 * ignored so that overlay only swallows input.
 */
package com.callatix.flakiactionbar;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final CallatixFragmentActionBarActivity activity;

	MenuClickListener(CallatixFragmentActionBarActivity activity) {
		this.activity = activity;
	}

        @Override
        public final void onClick(View v) {
        	if(v != activity.vPrekrivac){
        	
		        if(v == activity.settingsButton){
		        	activity.toggleMenu();
		        }
		        
		        if(v == activity.dimerSettings){
		        	// The listener is detached so repeated dimmer taps cannot start another close;
		        	// toggleMenu attaches it again.
		        	activity.dimerSettings.setOnClickListener(null);
		        	activity.closeMenu(101);
		        }
		        
		        // The tag is the item's Integer id set in populateMenu. itemTapped and animating
		        // allow one selection per close.
		        if(v instanceof MenuItemView && v.getTag() != null){
		        	if(!activity.itemTapped && !activity.animating){
			        	activity.itemTapped = true;
			        	activity.closeMenu((Integer) v.getTag());	
		        	}
		        }
		    }
		}
    }
