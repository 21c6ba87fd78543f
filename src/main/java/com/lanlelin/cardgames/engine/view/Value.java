package com.lanlelin.cardgames.engine.view;

/**
 * Card value, ACE lowest and KING highest. getValue codes equal the ordinals, because saved games
 * store them and read them back through Cards.getHash(int, int); KING - ACE is 12.
 */
public enum Value {

    ACE(0),
    TWO(1),
    THREE(2),
    FOUR(3),
    FIVE(4),
    SIX(5),
    SEVEN(6),
    EIGHT(7),
    NINE(8),
    TEN(9),
    JACK(10),
    QUEEN(11),
    KING(12);

    private final int value;

    private Value(int value) {
	this.value = value;
    }

    public int getValue() {
	return value;
    }
}
