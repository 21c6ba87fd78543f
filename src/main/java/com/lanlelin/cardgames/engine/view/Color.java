package com.lanlelin.cardgames.engine.view;

/**
 * Card suit, in the row order of the card-face sheets. getValue codes equal the ordinals, as
 * Cards.getHash(int, int) reads them.
 */
public enum Color {

    CLUB,
    DIAMOND,
    HEART,
    SPADE;

    public int getValue() {
	return ordinal();
    }
}
