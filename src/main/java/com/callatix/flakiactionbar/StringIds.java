/*
 * String resource ids; press_back_again_to_exit is the toast text for the first back press.
 */
package com.callatix.flakiactionbar;

public final class StringIds {
	public static final int app_name = 2131099680;
	public static final int press_back_again_to_exit = 2131099681;
}
