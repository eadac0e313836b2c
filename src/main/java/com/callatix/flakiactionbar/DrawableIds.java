/*
 * Drawable resource ids as constants; powered fills the loading image.
 */
package com.callatix.flakiactionbar;

public final class DrawableIds {
	public static final int powered = 2130837542;
	public static final int shapes = 2130837545;
}
