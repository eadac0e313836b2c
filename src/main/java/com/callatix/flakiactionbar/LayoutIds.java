/*
 * Layout resource ids as constants; fragmentactionbarlayout is the activity's content view and the
 * flakimenuview layouts build menu items.
 */
package com.callatix.flakiactionbar;

public final class LayoutIds {
	public static final int activity_autorizacija = 2130903040;
	public static final int flakibutton = 2130903043;
	public static final int flakimenuview = 2130903044;
	public static final int flakimenuview2 = 2130903045;
	public static final int fragmentactionbarlayout = 2130903046;
}
