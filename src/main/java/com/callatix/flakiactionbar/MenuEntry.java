/*
 * Holds an immutable id and label; entries made through this constructor are always visible.
 */
package com.callatix.flakiactionbar;

/**
 * One entry of the pop-up menu; populateMenu builds a MenuItemView from it.
 */
final class MenuEntry {
	private final int id;
	private final String label;
	private final boolean visible;

	MenuEntry(int id, String label) {
		this.id = id;
		this.label = label;
		this.visible = true;
	}

	final int getId() {
		return id;
	}

	final String getLabel() {
		return label;
	}

	final boolean isVisible() {
		return visible;
	}
}
