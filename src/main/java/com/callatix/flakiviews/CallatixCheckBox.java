/*
 * Adds setMode to a plain CheckBox; both constructors only pass through, so creation from code or
 * XML behaves as for CheckBox.
 */
package com.callatix.flakiviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox with a look mode.
 */
public class CallatixCheckBox extends CheckBox {

	public CallatixCheckBox(Context context) {
		super(context);
	}

	public CallatixCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Mode 1 is for dark screens: white text. Other modes keep the theme's text color.
	 */
	public final void setMode(int mode) {
		// Mode 1 is one-way: a later call with another mode does not bring back the theme's color.
		if (mode == 1) {
			setTextColor(Color.WHITE);
		}
	}
}
