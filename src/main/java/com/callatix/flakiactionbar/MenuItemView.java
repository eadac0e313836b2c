/*
 * A pop-up menu row that inflates its content from a layout and can be given a fixed width.
 * populateMenu measures the whole menu, then calls setItemWidth on every row so all rows and their
 * labels share the widest width.
 */
package com.callatix.flakiactionbar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A single item of the pop-up menu,
 * inflated from a layout.
 */

public final class MenuItemView extends LinearLayout{
	
	public MenuItemView(Context context) {
	    super(context);
	    LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // We inflate view from xml
	    View view;
	    // If inflating flakimenuview throws, flakimenuview2 is used instead.
	    try{
	    	view = inflater.inflate(LayoutIds.flakimenuview, null);
	    }catch(Exception ex){
	    	view = inflater.inflate(LayoutIds.flakimenuview2, null);
	    }
	    addView(view);
	    setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public final void setItemWidth(int w){
	    // The cast requires the row to already sit in a LinearLayout, so it must be added to the
	    // menu before this is called.
	    LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) getLayoutParams();
	    layoutparams.width = w;
	    setLayoutParams(layoutparams);

		// also apply width change to its text
		TextView menuText = (TextView) findViewById(ViewIds.textMenija);
	    LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) menuText.getLayoutParams();
	    textParams.width = w;
	    // Side margins are zeroed so the label spans exactly the row width.
	    textParams.leftMargin = 0;
	    textParams.rightMargin = 0;
	    menuText.setLayoutParams(textParams);
	}
	
}
