/*
 * Constant view ids for the bar's layout and the key screen, used with findViewById. A layout
 * change means updating the matching value here to what the resource table gives; a mismatch makes
 * findViewById return null or a different view.
 */
package com.callatix.flakiactionbar;

/**
 * Used in place of generated id references; each value must equal its resource's id.
 */
public final class ViewIds {
	public static final int rootMaster = 2131034112;
	public static final int top = 2131034113;
	public static final int bottom = 2131034114;
	public static final int frameMaster = 2131034115;
	public static final int childMaster = 2131034116;
	public static final int ikonaAplikacije = 2131034117;
	public static final int textImeAplikacije = 2131034118;
	public static final int settingsButton2 = 2131034119;
	public static final int layoutZaReklamu = 2131034120;
	public static final int dimerSettings = 2131034121;
	public static final int linearniZaMenuWrap = 2131034122;
	public static final int linearniZaMenu = 2131034123;
	public static final int prozirniPrekrivac = 2131034124;
	public static final int prekrivacFrameMove = 2131034125;
	public static final int textMenija = 2131034126;
	public static final int kljucAutorizacije = 2131034127;
	public static final int buttonAutorizacija = 2131034128;
}
