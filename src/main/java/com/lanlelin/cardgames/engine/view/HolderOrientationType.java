/*
 * Lists the ways cards are laid out in a holder, each with a fixed int code from 0 to 3.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * Orientation of cards in a holder
 */
public enum HolderOrientationType {

    NONE(0),
    LANDSCAPE(1),
    PORTRAIT(2),
    HORZ_CROSS(3);

    private final int value;

    private HolderOrientationType(int value) {
	this.value = value;
    }

    public int getValue() {
	return value;
    }
}
