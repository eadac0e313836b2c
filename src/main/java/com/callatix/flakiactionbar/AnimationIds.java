/*
 * Holds four constant anim resource ids; a value that drifts from the resource table makes its
 * lookup load another resource or fail.
 */
package com.callatix.flakiactionbar;

/**
 * Used in place of generated anim references; each value must equal its resource's id.
 */
public final class AnimationIds {
	public static final int enter_from_left = 2130968576;
	public static final int enter_from_right = 2130968577;
	public static final int exit_to_left = 2130968578;
	public static final int exit_to_right = 2130968579;
}
