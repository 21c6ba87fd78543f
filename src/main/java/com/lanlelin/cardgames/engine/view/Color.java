package com.lanlelin.cardgames.engine.view;

/**
 * Card suit, in the row order of the card-face sheets. getValue codes equal the ordinals, as
 * Cards.getHash(int, int) reads them.
 */
public enum Color {

    CLUB(0),
    DIAMOND(1),
    HEART(2),
    SPADE(3);

    private final int value;

    private Color(int value) {
	this.value = value;
    }

    public int getValue() {
	return value;
    }
}
