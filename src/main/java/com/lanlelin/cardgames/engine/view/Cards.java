/*
 * Builds two lookup tables over every Card constant when the class loads: one keyed by a packed
 * color/value hash, and one grouping cards by color in the four listed color keys.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Deck of cards
 */
public abstract class Cards {

    public static LinkedHashMap<Integer, Card> cardsMap = new LinkedHashMap<Integer, Card>();
    public static LinkedHashMap<Color, ArrayList<Card>> cardsByColorMap = new LinkedHashMap<Color, ArrayList<Card>>();

    static {
        cardsByColorMap.put(Color.CLUB, new ArrayList<Card>());
        cardsByColorMap.put(Color.DIAMOND, new ArrayList<Card>());
        cardsByColorMap.put(Color.HEART, new ArrayList<Card>());
        cardsByColorMap.put(Color.SPADE, new ArrayList<Card>());

        for (Card card : Card.values()) {
            int hash = getHash(card.mColor, card.mValue);
            cardsMap.put(hash, card);
            cardsByColorMap.get(card.mColor).add(card);
        }
    }

    public static int getHash(Card card) {
        return getHash(card.mColor, card.mValue);
    }

    public static int getHash(int color, int value) {
        // Takes ordinals of Color and Value; an ordinal outside their ranges throws
        // ArrayIndexOutOfBoundsException.
        return getHash(Color.values()[color], Value.values()[value]);
    }

    public static int getHash(Color color, Value value) {
        // The color value fills the low bits and the value is shifted up 8 bits. For example, a
        // color value of 2 and a card value of 5 give 2 + 1280 = 1282.
        return color.getValue() + (value.getValue() << 8);
    }

    /**
     * Get cards by color
     * @param color
     * @return ArrayList<Card> by color
     */
    public static ArrayList<Card> getCards(int color) {
        // Returns the shared list held in the map, so changes to it affect every caller.
        return cardsByColorMap.get(Color.values()[color]);
    }

    public static ArrayList<Card> getCards(Color color) {
        return cardsByColorMap.get(color);
    }
}
