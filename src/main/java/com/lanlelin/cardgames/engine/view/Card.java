/*
 * Enumerates a deck as suit-and-value pairs and maps each card to the top-left pixel of its tile
 * in a card-face sheet, with the value choosing the column and the suit the row. The two-argument
 * texture methods let other sheet layouts pass their own column, row and tile size. The
 * no-argument ones use the default 72x100 tiles.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * The 52 cards of one deck.
 */
public enum Card {

    /**
     * Declared suit by suit, 13 values each in Value order, so a card's ordinal is suit ordinal
     * times 13 plus value ordinal; HEART_QUEEN is 2 * 13 + 11 = 37.
     */
    CLUB_ACE(Color.CLUB, Value.ACE),
    CLUB_TWO(Color.CLUB, Value.TWO),
    CLUB_THREE(Color.CLUB, Value.THREE),
    CLUB_FOUR(Color.CLUB, Value.FOUR),
    CLUB_FIVE(Color.CLUB, Value.FIVE),
    CLUB_SIX(Color.CLUB, Value.SIX),
    CLUB_SEVEN(Color.CLUB, Value.SEVEN),
    CLUB_EIGHT(Color.CLUB, Value.EIGHT),
    CLUB_NINE(Color.CLUB, Value.NINE),
    CLUB_TEN(Color.CLUB, Value.TEN),
    CLUB_JACK(Color.CLUB, Value.JACK),
    CLUB_QUEEN(Color.CLUB, Value.QUEEN),
    CLUB_KING(Color.CLUB, Value.KING),
    DIAMOND_ACE(Color.DIAMOND, Value.ACE),
    DIAMOND_TWO(Color.DIAMOND, Value.TWO),
    DIAMOND_THREE(Color.DIAMOND, Value.THREE),
    DIAMOND_FOUR(Color.DIAMOND, Value.FOUR),
    DIAMOND_FIVE(Color.DIAMOND, Value.FIVE),
    DIAMOND_SIX(Color.DIAMOND, Value.SIX),
    DIAMOND_SEVEN(Color.DIAMOND, Value.SEVEN),
    DIAMOND_EIGHT(Color.DIAMOND, Value.EIGHT),
    DIAMOND_NINE(Color.DIAMOND, Value.NINE),
    DIAMOND_TEN(Color.DIAMOND, Value.TEN),
    DIAMOND_JACK(Color.DIAMOND, Value.JACK),
    DIAMOND_QUEEN(Color.DIAMOND, Value.QUEEN),
    DIAMOND_KING(Color.DIAMOND, Value.KING),
    HEART_ACE(Color.HEART, Value.ACE),
    HEART_TWO(Color.HEART, Value.TWO),
    HEART_THREE(Color.HEART, Value.THREE),
    HEART_FOUR(Color.HEART, Value.FOUR),
    HEART_FIVE(Color.HEART, Value.FIVE),
    HEART_SIX(Color.HEART, Value.SIX),
    HEART_SEVEN(Color.HEART, Value.SEVEN),
    HEART_EIGHT(Color.HEART, Value.EIGHT),
    HEART_NINE(Color.HEART, Value.NINE),
    HEART_TEN(Color.HEART, Value.TEN),
    HEART_JACK(Color.HEART, Value.JACK),
    HEART_QUEEN(Color.HEART, Value.QUEEN),
    HEART_KING(Color.HEART, Value.KING),
    SPADE_ACE(Color.SPADE, Value.ACE),
    SPADE_TWO(Color.SPADE, Value.TWO),
    SPADE_THREE(Color.SPADE, Value.THREE),
    SPADE_FOUR(Color.SPADE, Value.FOUR),
    SPADE_FIVE(Color.SPADE, Value.FIVE),
    SPADE_SIX(Color.SPADE, Value.SIX),
    SPADE_SEVEN(Color.SPADE, Value.SEVEN),
    SPADE_EIGHT(Color.SPADE, Value.EIGHT),
    SPADE_NINE(Color.SPADE, Value.NINE),
    SPADE_TEN(Color.SPADE, Value.TEN),
    SPADE_JACK(Color.SPADE, Value.JACK),
    SPADE_QUEEN(Color.SPADE, Value.QUEEN),
    SPADE_KING(Color.SPADE, Value.KING);

    /**
     * Size of one card tile in a card-face sheet of the default style (13 columns by value, 4 rows
     * by suit in a 1024x512 atlas); scaled by the game's card coefficient it fits the 720x480 layout.
     */
    public static final int CARD_WIDTH = 72;
    public static final int CARD_HEIGHT = 100;

    public final Color mColor;
    public final Value mValue;

    private Card(Color color, Value value) {
	mColor = color;
	mValue = value;
    }

    public int getHash() {
	return Cards.getHash(this);
    }

    /**
     * Plain multiplication with no bounds check, e.g. column 3 at width 72 gives 216.
     */
    public int getTexturePositionX(int column, int width) {
	return column * width;
    }

    public int getTexturePositionY(int row, int height) {
	return row * height;
    }

    /**
     * The column is the value ordinal: KING is 12, so x = 864 and the tile ends at 936, inside a
     * 1024-wide sheet.
     */
    public int getTexturePositionX() {
	return getTexturePositionX(mValue.ordinal(), CARD_WIDTH);
    }

    /**
     * The row is the suit ordinal: SPADE is 3, so y = 300 and the tile ends at 400, inside a
     * 512-high sheet.
     */
    public int getTexturePositionY() {
	return getTexturePositionY(mColor.ordinal(), CARD_HEIGHT);
    }
}
