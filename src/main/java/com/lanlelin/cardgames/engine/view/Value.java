package com.lanlelin.cardgames.engine.view;

/**
 * Card value, ACE lowest and KING highest. getValue codes equal the ordinals, because saved games
 * store them and read them back through Cards.getHash(int, int); KING - ACE is 12.
 */
public enum Value {

    ACE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN,
    EIGHT,
    NINE,
    TEN,
    JACK,
    QUEEN,
    KING;

    public int getValue() {
	return ordinal();
    }
}
