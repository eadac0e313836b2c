package com.callatix.flakiactionbar;

/**
 * Both methods are called on the UI thread by the activity.
 */
public interface ActionBarCallback {

		/** 
		* Called from onCreate() after the
		* content view has been set.
		*/
	    public void onMenuClosed();
	    
	    /** 
		* Called when a menu item was selected,
		* after the menu has closed.
		* @param itemId
		* the id of the selected item
		*/
	    public void onMenuItemSelected(int itemId);
}
