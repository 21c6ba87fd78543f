/*
 * Runs a two-deck solitaire game on 21 numbered holders: 0 is the face-down deck, 1 the waste, 2
 * to 9 the piles, 10 and 11 fanned piles, 12 a single pile, and 13 to 20 the foundations. Each
 * holder's stack starts with a base slot that holds no card. newGame or load builds the layout
 * through allocate, a first click on the deck starts a deal that actionPerformed advances one card
 * per call, and after that tryToMove, double-clicks and deck clicks change the holders while check
 * decides what is legal. Every change pushes a {from, to, auto} entry on undoStack, which
 * buttonClicked replays backwards and forwards, and cardsRest counts the copies of each card not
 * yet on a foundation. updateStates runs after changes to refresh buttons, detect a win or loss
 * and refill the hint list, and save and load turn all this state into a byte stream.
 */
package com.lanlelin.cardgames.spinesolitaire.game;

import android.content.Context;

import com.lanlelin.cardgames.engine.itf.CardSlotInterface;
import com.lanlelin.cardgames.engine.itf.GameCallbacksInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.engine.utils.Random;
import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;
import com.lanlelin.cardgames.engine.view.Cards;
import com.lanlelin.cardgames.engine.view.HolderOrientationType;
import com.lanlelin.cardgames.engine.view.Value;
import com.lanlelin.cardgames.spinesolitaire.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import tiny.lib.log.L;

/**
 * Holds the whole game state and answers the engine through GameControllerInterface; the nested
 * slot classes reach back into it through their parent holder or a stored Game reference, so its
 * private fields are shared with them.
 */
public class Game implements GameControllerInterface {


    /**
     * Static so the static slot classes can report their size; setCardInitSize must run before
     * allocate, which places every holder from these values.
     */
    private static float cardWidth, cardHeight;
    private final Context ctx;
    /**
     * Save format number written first by save; load rejects a stream whose number differs.
     */
    private int version = 1;
    /**
     * Indexed by holder key, so holders.get(k).getKey() == k; null until the first allocate, which
     * load uses to decide whether to build the holders.
     */
    private ArrayList<innerholder> holders = null;
    /**
     * The same holder objects seen through the engine interface, returned by getHolders.
     */
    private ArrayList<HolderInterface> holders_itfs;
    /**
     * Each entry is {from, to, auto}: 0 to 1 is a deck flip, 1 to 0 a waste recycle, anything else
     * a single top-card move; auto is 1 for moves the game made by itself, and an undo of such an
     * entry continues with the entry below it.
     */
    private Stack<int[]> undoStack = new Stack<int[]>();
    private Stack<int[]> redoStack = new Stack<int[]>();
    /**
     * Set when the last undone or redone entry was automatic, so the next actionPerformed runs
     * another undo or redo instead of normal play.
     */
    private boolean enterUndo = false;
    private boolean enterRedo = false;
    /**
     * Mark the next actionPerformed as the result of undo or redo, so it keeps the redo stack
     * instead of clearing it.
     */
    private boolean undoClicked = false;
    private boolean redoClicked = false;
    private boolean isGameClosed = false;
    private GameCallbacksInterface callbacks;
    /**
     * True while the deal is in progress; check refuses every move and deck clicks are ignored
     * until actionPerformed finds no more target.
     */
    private boolean newGameStarted = false;
    /**
     * Per card hash, how many of its two copies are not on a foundation: starts at 2, falls on
     * each move onto 13 to 20 and rises on each move off them.
     */
    private HashMap<Integer, Integer> cardsRest = new HashMap<Integer, Integer>();
    /**
     * True after newGame until the first click on a deck card, which turns it into newGameStarted
     * and starts the deal.
     */
    private boolean isNeedNewGame = false;
    private int field_width, field_height;
    /**
     * Card counts and faces of every holder right after shuffling, so newGame(false) can deal the
     * same game again; save stores it and load restores it.
     */
    private ByteBuffer initBuffer;
    private int total_moves, total_times;
    /**
     * Read from the complexity preference; with it the waste can be recycled into the deck only
     * once and is not counted as a source of play when judging a loss.
     */
    private boolean isMaxComplexity = false;
    /**
     * Blocks buttonClicked while actionPerformed is moving cards to the foundations by itself;
     * cleared when a call ends with no such move.
     */
    private boolean disableButtonClick = false;
    /**
     * Set when the deal ends and cleared by a later actionPerformed, so the automatic first flip
     * right after the deal is not kept on undoStack.
     */
    private boolean enteredNewGame;
    /**
     * Number of waste recycles made and not undone; with isMaxComplexity any value above 0 blocks
     * another recycle.
     */
    private int overReserve = 0;
    /**
     * Filled by updateStates with {from, to} pairs that check accepts; help picks one of them at
     * random.
     */
    private ArrayList<int[]> available_moves;

    /**
     * Only reads the complexity setting; holders are not built until newGame or load calls
     * allocate.
     */
    public Game(Context ctx) {
        this.ctx = ctx;

        String complexity = Config.get().getString(R.string.pref_complexity_key, R.string.pref_complexity_def);
        if (complexity.equals("1")) isMaxComplexity = true;

    }

    /**
     * Resets counters, cardsRest and both stacks, then creates 21 holders, each holding only its
     * base slot, and places them. Positions depend on cardWidth, cardHeight and field_width, so
     * setCardInitSize and setGameFieldSize have to be called first.
     */
    private void allocate() {
        total_moves = 0;
        total_times = 0;
        overReserve = 0;
        // Two copies of every card exist in the two-deck pack, hence the starting count of 2.
        for (Card cd : Card.values()) cardsRest.put(cd.getHash(), 2);
        undoStack.clear();
        redoStack.clear();


        holders = new ArrayList<innerholder>();
        holders_itfs = new ArrayList<HolderInterface>();
        available_moves = new ArrayList<int[]>();

        // Holder index and key are the same number, which every other method relies on when it
        // calls holders.get(key).
        for (int i = 0; i < 21; i++) {
            innerholder t = new innerholder(Game.this, i);
            holders.add(t);
            holders_itfs.add(t);

        }


        innerholder ht;

        // Places holders 5 and 9, 4 and 8, 3 and 7, then 2 and 6 side by side, one pair per row
        // from the top: with cardHeight 100 the rows start at y 5, 110, 215 and 320.
        int q = 9;
        int p = 5;
        int i = 0;
        int y = 0;
        int x = 100;
        while (p > 1) {
            y = i * ((int) cardHeight + 5) + 5;
            ht = holders.get(p);
            ht.setCanMove(true);
            ht.addSlot(new emptyslot());
            ht.setRect(x, y, cardWidth, cardHeight);

            // The right column starts three card widths and three 10-pixel gaps later, leaving
            // room for holders 10 and 11 between the columns; with cardWidth 70 the columns are at
            // x 100 and 340.
            x += ((int) cardWidth * 3 + 30);
            ht = holders.get(q);
            ht.setCanMove(true);
            ht.addSlot(new emptyslot());
            ht.setRect(x, y, cardWidth, cardHeight);

            x = 100;
            p--;
            q--;
            i++;
        }
        // Step between fanned cards so that ten cards laid from y 5 end level with the bottom row:
        // with the last row at y 320, offset is 35 and the tenth card sits at 5 + 9 * 35 = 320.
        int offset = y / 9;
        ht = holders.get(10);
        ht.setCanMove(true);
        ht.addSlot(new noneslot());
        ht.setOrientation(HolderOrientationType.PORTRAIT);
        // Holder 10 sits one card width and gap right of the left column and holder 11 one more
        // card width and gap further, filling the space between the columns.
        x = (int) cardWidth + 10 + 100;
        ht.offsets[0] = 0;
        ht.offsets[1] = offset;
        ht.setRect(x, 5, cardWidth, cardHeight);
        x = (int) cardWidth * 2 + 20 + 100;
        ht = holders.get(11);
        ht.setOrientation(HolderOrientationType.PORTRAIT);
        ht.setCanMove(true);
        ht.offsets[0] = 0;
        ht.offsets[1] = offset;
        ht.addSlot(new noneslot());
        ht.setRect(x, 5, cardWidth, cardHeight);
        // tab
        ht = holders.get(12);
        ht.setCanMove(true);
        ht.addSlot(new noneslot());
        // Halfway between holders 10 and 11 across, and just below the last card of their fans.
        ht.setRect((int) (cardWidth * 1.5 + 10 * 1.5) + 100, 9 * offset + 5 + 10, cardWidth, cardHeight);

        // x2 is the left edge of the area right of the piles; the deck pair and the foundation
        // grid are centred in the space from x2 to field_width.
        int x2 = 100 + ((int) cardWidth * 4 + 40);
        int sy = (int) (cardHeight * 3) + 5 + 15;

        // Centres deck and waste, together 2 card widths plus 10 wide: with field_width 1000 and
        // cardWidth 70, x2 is 420 and deckX is 420 + (1000 - 420 - 150) / 2 = 635.
        int deckX = x2 + (field_width - x2 - (int) cardWidth * 2 - 10) / 2;

        ht = holders.get(0);
        ht.setRect(deckX, sy, cardWidth, cardHeight);
        ht.addSlot(new deckempty());
        // Cards cannot be dragged off the deck; they leave it only through clicks and the deal.
        ht.setCanMove(false);

        ht = holders.get(1);
        ht.setCanMove(true);
        ht.setRect(deckX + 10 + (int) cardWidth, sy, cardWidth, cardHeight);
        ht.addSlot(new noneslot());

        i = 0;
        int row = 0;
        // Foundations 13 to 20 form two rows of four; with the numbers above, the grid is 295 wide
        // and its first column is at 420 + 142 = 562.
        for (p = 13; p < 21; p++) {
            if (i == 4) {
                row++;
                i = 0;
            }
            y = (int) (row * (cardHeight + 5)) + 5;
            ht = holders.get(p);
            ht.setCanMove(true);
            ht.setRect(x2 + (field_width - x2 - (int) (cardWidth * 4 + 15)) / 2 + ((int) cardWidth + 5) * i, y, cardWidth, cardHeight);
            ht.addSlot(new specslotcard(this, CardSlotType.SLOT_A_CARDS));

            i++;
        }
    }

    /**
     * Fills the deck with two shuffled copies of every card, face down, and records the result in
     * initBuffer. It must follow allocate, since it adds to holder 0 and writes all 21 holders.
     */
    private void randomGame() {

        LinkedList<Card> tmpPack = new LinkedList<Card>();
        tmpPack.addAll(Arrays.asList(Card.values()));
        tmpPack.addAll(Arrays.asList(Card.values()));
        Collections.shuffle(tmpPack);
        Collections.shuffle(tmpPack);
        Collections.shuffle(tmpPack);
        Collections.shuffle(tmpPack);
        Collections.shuffle(tmpPack);
        innerholder deck_ = holders.get(0);

        for (Card card : tmpPack) {
            final cardslot g = new cardslot(card, this);
            g.setVisible(false);
            deck_.addSlot(g);
        }


        // Same holder layout as save writes: key, card count without the base slot, then colour
        // and value of each card from bottom to top. Only the deck holds cards here, so every
        // other holder is written with a count of 0.
        try {
            ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outPutStream);

            for (int i = 0; i < holders.size(); i++) {
                innerholder h = holders.get(i);
                output.writeInt(i);
                output.writeInt(h.getSize() - 1);
                for (int j = 1; j < h.getSize(); j++) {
                    CardSlotInterface slot = h.stack.get(j);
                    output.writeInt(slot.getCard().mColor.getValue());
                    output.writeInt(slot.getCard().mValue.getValue());
                }
            }
            outPutStream.close();
            initBuffer = ByteBuffer.wrap(outPutStream.toByteArray());
        } catch (IOException e) {
            // An empty buffer makes a later newGame(false) shuffle again instead of replaying.
            initBuffer = ByteBuffer.wrap(new byte[0]);
        }
    }

    /**
     * Decides whether the top card of holder key1 may go onto holder key2. Nothing moves while the
     * deal is running, and the top of key1 must be a real card.
     */
    private boolean check(int key1, int key2) {
        // The target range picks the rule: 13 to 20 build upward by one in the same mColor,
        // starting from an Ace on the empty base; 2 to 9 build downward by one in the same mColor
        // with a wrap, or take a card when empty. Every other target is refused.
        if (newGameStarted) return false;

        if (key2 == 0) return false;
        if (key2 == 1) return false;
        if (key2 > 9 && key2 < 13) return false;

        innerholder holder1 = holders.get(key1);
        innerholder holder2 = holders.get(key2);

        CardSlotInterface cardslot1 = holder1.getTop();
        CardSlotInterface cardslot2 = holder2.getTop();

        innerholder tabholder = holders.get(12);

        // holders 10 and 11 are only playable once holder 12 is empty
        if ((key1 > 9 && key1 < 12) && tabholder.getSize() != 1) return false;

        if (key2 > 12 && key2 < 21) {
            if (cardslot2 instanceof specslotcard) {
                Card cd1 = cardslot1.getCard();
                if (cd1 == null) return false;
                if (cd1.mValue == Value.ACE) return true;
                return false;
            }
            Card cd1 = cardslot1.getCard();
            Card cd2 = cardslot2.getCard();

            if (cd1 == null || cd2 == null) return false;
            if (cd1.mColor != cd2.mColor) return false;
            // The moving card must be exactly one above the foundation top, for example a card of
            // value 5 onto one of value 4 gives 4 - 5 = -1.
            if ((cd2.mValue.getValue() - cd1.mValue.getValue()) != -1) return false;
            return true;

        } else if (key2 > 1 && key2 < 10) {

            if (cardslot2 instanceof emptyslot) {
                // Cards from holders 10 to 12 may only go onto a pile that already has cards.
                if (key1 > 9 && key1 < 13) return false;
                return cardslot1.getCard() != null;
            }
            Card cd1 = cardslot1.getCard();
            Card cd2 = cardslot2.getCard();
            if (cd1 == null || cd2 == null) return false;
            if (cd1.mColor != cd2.mColor) return false;
            // Accepts a card one below the pile top (difference 1) or, as a wrap, one 12 above it
            // (difference -12), so with 13 values the lowest card can take the highest.
            if ((cd2.mValue.getValue() - cd1.mValue.getValue()) != 1 && (cd2.mValue.getValue() - cd1.mValue.getValue()) != -12)
                return false;
            return true;

        }
        return false;
    }

    /**
     * Each call makes at most one step and returns: one dealt card, one undo or redo of a chain,
     * one automatic flip or one automatic move to a foundation. A chain therefore goes on only
     * when actionPerformed is called again.
     */
    @Override
    public void actionPerformed() {
        if (isGameClosed) return;
        if (newGameStarted) {
            // Deal order: one card to each of 2 to 9 first. After that an Ace goes to the first
            // empty foundation, and any other card fills 10 and 11 to ten cards each (size 11
            // counts the base slot), then one card to 12. A non-Ace once 10 to 12 are full, or an
            // Ace with no empty foundation, leaves target at -1 and ends the deal.
            int target = -1;

            for (int q = 2; q < 10; q++) {
                innerholder r = holders.get(q);
                // Size 2 is the base slot plus one card, so the first pile still missing its card
                // is chosen.
                if (r.getSize() != 2) {
                    target = q;
                    break;
                }
            }
            if (target == -1) {
                CardSlotInterface deckTop = holders.get(0).getTop();
                Card card = ((cardslot) deckTop).getCard();
                if (card.mValue != Value.ACE) {
                    for (int q = 10; q < 12; q++) {
                        innerholder r = holders.get(q);
                        if (r.getSize() != 11) {
                            target = q;
                            break;
                        }
                    }
                    if (target == -1) {
                        if (holders.get(12).getSize() == 1) target = 12;
                    }


                } else {
                    for (int q = 13; q < 21; q++) {
                        innerholder r = holders.get(q);
                        if (r.getSize() == 1) {
                            target = q;
                            break;
                        }
                    }
                }
            }

            if (target != -1) {
                CardSlotInterface deckTop = holders.get(0).getTop();
                innerholder fromHolder = holders.get(0);
                innerholder toHolder = holders.get(target);
                ((cardslot) deckTop).setVisible(true);
                callbacks.moveCardBegin(0, target);
                toHolder.addSlot(fromHolder.removeTop());
                callbacks.moveCardEnd(0, target, true ,250f);
                // Aces dealt straight onto a foundation are counted in cardsRest too, so later
                // foundation checks see the right number of remaining copies.
                if (target > 12 && target < 21) {
                    Integer cardHash = deckTop.getCard().getHash();
                    Integer copiesLeft = cardsRest.get(cardHash);
                    if (copiesLeft != null) {
                        cardsRest.put(cardHash, copiesLeft - 1);
                    }
                }


                return;
            }
            // No target is left, so the deal is over and the call falls through to normal play,
            // starting with the automatic first flip below.
            newGameStarted = false;
            enteredNewGame = true;

        }
        // Continue an undo chain begun on an automatic entry, one step per call.
        if (enterUndo) {
            buttonClicked("undo");
            return;
        }
        if (enterRedo) {
            buttonClicked("redo");
            return;

        }


        // Any change that was not an undo or redo starts a new line of play, so the redo history
        // is dropped.
        if (undoClicked || redoClicked) {
            undoClicked = false;
            redoClicked = false;
        } else {
            redoStack.clear();
            callbacks.updateButtonEnabled("redo", false);
        }

        innerholder waste = holders.get(1);
        innerholder deck = holders.get(0);

        // With an empty waste and cards left in the deck, the deck top is turned over
        // automatically; its click pushes {0, 1, 0}, which is popped and marked automatic so an
        // undo carries on past it.
        if (waste.getSize() == 1 && deck.getSize() != 1) {
            CardSlotInterface deckTop = deck.getTop();
            deckTop.onSingleClick();

            if (undoStack.size() > 0) {
                int[] flip = undoStack.pop();
                flip[2] = 1;
                // Right after the deal the flip is dropped from history, so undo cannot put that
                // first waste card back.
                if (!enteredNewGame) undoStack.push(flip);
                else updateStates();
            }
            return;
        }

        innerholder tab1 = holders.get(10);
        innerholder tab2 = holders.get(11);

        // Automatic moves to the foundations run only once holders 10 and 11 are both empty.
        if (tab1.getSize() == 1 && tab2.getSize() == 1) {
            for (int u = 1; u < 10; u++) {
                innerholder pile = holders.get(u);
                CardSlotInterface pileTop = pile.getTop();
                if (pileTop instanceof cardslot) {
                    Card card = ((cardslot) pileTop).getCard();
                    for (int h = 13; h < 21; h++) {
                        innerholder foundation = holders.get(h);
                        CardSlotInterface foundationTop = foundation.getTop();
                        if (foundationTop instanceof cardslot) {
                            Card foundationCard = foundationTop.getCard();
                            // Moves only onto a foundation whose top card has no copy left outside
                            // the foundations, meaning both copies are already built; the first
                            // match in holder order 1 to 9 and foundation order 13 to 20 is moved.
                            if (check(u, h) && cardsRest.get(foundationCard.getHash()) == 0) {
                                // Buttons stay blocked until a later call finds nothing to move;
                                // marking the entry automatic lets one undo take back every
                                // automatic move together with the player move before them.
                                disableButtonClick = true;
                                int entry[] = {u, h, 1};
                                undoStack.push(entry);
                                callbacks.moveCardBegin(u, h);
                                foundation.addSlot(pile.removeTop());
                                Integer cardHash = card.getHash();
                                int copiesLeft = cardsRest.get(cardHash);
                                cardsRest.put(cardHash, --copiesLeft);
                                callbacks.moveCardEnd(u, h);
                                updateStates();
                                return;
                            }
                        }
                    }
                }

            }

        }

        // Nothing automatic happened, so the after-deal marker is cleared and buttons work again.
        enteredNewGame = false;
        disableButtonClick = false;


    }

    /**
     * Drag-and-drop entry point: true means the drop is accepted, and a drop back on its own
     * holder is accepted without any change.
     */
    @Override
    public boolean tryToMove(int fromHolder, int toHolder) {
        if (fromHolder == toHolder) return true;
        // just return true, because this holder is available for moving for him

        // the deck and the waste pile are never move targets
        if (toHolder == 0 || toHolder == 1 || toHolder == -1) return false;

        if (!check(fromHolder, toHolder)) return false;
        move(fromHolder, toHolder);
        updateStates();
        return true;
    }

    /**
     * Moves the top slot of h1 onto h2 and records it as a player move with auto 0; callers check
     * legality first, since nothing here validates. Moving onto a foundation lowers the card's
     * cardsRest count and moving off one raises it, so a move between two foundations leaves it
     * unchanged.
     */
    public void move(int h1, int h2) {
        innerholder b1 = holders.get(h1);
        innerholder b2 = holders.get(h2);
        int[] entry = {h1, h2, 0};

        undoStack.push(entry);
        CardSlotInterface slot = b1.removeTop();
        if (h2 > 12 && h2 < 21) {
            Integer cardHash = slot.getCard().getHash();
            int copiesLeft = cardsRest.get(cardHash);
            cardsRest.put(cardHash, --copiesLeft);
        }

        if (h1 > 12 && h1 < 21) {
            Integer cardHash = slot.getCard().getHash();
            int copiesLeft = cardsRest.get(cardHash);
            cardsRest.put(cardHash, ++copiesLeft);
        }
        b2.addSlot(slot);


        total_moves++;
    }

    @Override
    public void setCallbacks(GameCallbacksInterface _callbacks) {
        callbacks = _callbacks;
    }

    /**
     * Builds a fresh layout, then either shuffles or rebuilds the deck from initBuffer to replay
     * the last deal. The deal itself waits for the first deck click, because isNeedNewGame is set
     * here and read in cardslot.onSingleClick.
     */
    @Override
    public void newGame(boolean isRandom) {
        allocate();
        if (isRandom) randomGame();
        else {
            // An empty buffer means no recorded layout, so a new shuffle is made.
            if (initBuffer.array().length == 0) {
                randomGame();
            } else {
                try {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(initBuffer.array());
                    DataInputStream input = new DataInputStream(inputStream);

                    // Reads back the records randomGame wrote; only holder 0 cards are turned face
                    // down, and initBuffer is kept so the same deal can be replayed again.
                    for (int i = 0; i < holders.size(); i++) {
                        int key = input.readInt();
                        innerholder h = holders.get(key);
                        int size = input.readInt();
                        for (int j = 0; j < size; j++) {
                            int color = input.readInt();
                            int value = input.readInt();
                            Card cd = Cards.cardsMap.get(Cards.getHash(color, value));
                            cardslot g = new cardslot(cd, Game.this);
                            if (key == 0)
                                g.setVisible(false);
                            h.addSlot(g);
                        }
                    }
                    inputStream.close();
                } catch (IOException e) {
                    randomGame();
                }
            }
        }
        callbacks.initHolders();
        updateStates();
        isNeedNewGame = true;
    }

    /**
     * Resumes a game already restored by load; it only refreshes the view, the buttons and the win
     * or loss state.
     */
    @Override
    public void continueGame() {
        // A game saved before its deal still has every card in the deck, so it is dealt again.
        isNeedNewGame = holders.get(0).getSize() == 2 * Card.values().length + 1;
        callbacks.initHolders();
        updateStates();
    }

    /**
     * Handles "undo", "redo" and "help"; other names only refresh the state. Undo and redo each
     * count as a move and shift one entry between undoStack and redoStack, reversing or repeating
     * its card movement and its cardsRest change.
     */
    @Override
    public void buttonClicked(String name) {
        // Ignored during automatic foundation moves, so history cannot change in the middle of a
        // chain.
        if (disableButtonClick) return;
        if (name.equals("undo")) {
            if (undoStack.size() > 0) {
                total_moves++;
                int[] entry = undoStack.pop();
                // Undoing a flip turns the waste top face down and puts it back on the deck.
                if (entry[0] == 0 && entry[1] == 1) {
                    // undo 0->1 card
                    innerholder b1 = holders.get(1);
                    CardSlotInterface slt = b1.getTop();
                    innerholder b2 = holders.get(0);
                    if (slt instanceof cardslot) {
                        ((cardslot) slt).setVisible(false);
                        callbacks.moveCardBegin(1, 0);
                        b2.addSlot(b1.removeTop());
                        callbacks.moveCardEnd(1, 0);
                        redoStack.push(entry);
                    }
                } else if (entry[0] == 1 && entry[1] == 0) {
                    // undo returning rest deck. 1->0

                    innerholder b1 = holders.get(1);
                    innerholder b2 = holders.get(0);
                    // Undoing a recycle moves the deck back onto the waste top card first, which
                    // restores the old waste order because the recycle had reversed it;
                    // overReserve drops so another recycle is allowed.
                    while (b2.getSize() > 1) {
                        CardSlotInterface slt = b2.removeTop();
                        if (slt instanceof cardslot) {
                            ((cardslot) slt).setVisible(true);
                            b1.addSlot(slt);
                        }
                    }
                    overReserve--;
                    callbacks.updateCards(b1.stack);
                    callbacks.updateTopCards(true);
                    redoStack.push(entry);
                } else {
                    innerholder b1 = holders.get(entry[0]);
                    innerholder b2 = holders.get(entry[1]);
                    callbacks.moveCardBegin(entry[1], entry[0]);
                    CardSlotInterface slot = b2.removeTop();
                    b1.addSlot(slot);
                    // Reverse of move: the card leaves entry[1] and returns to entry[0], so the
                    // foundation counts change the other way.
                    if (entry[1] > 12 && entry[1] < 21) {
                        Integer cardHash = slot.getCard().getHash();
                        int copiesLeft = cardsRest.get(cardHash);
                        cardsRest.put(cardHash, ++copiesLeft);
                    }
                    if (entry[0] > 12 && entry[0] < 21) {
                        Integer cardHash = slot.getCard().getHash();
                        int copiesLeft = cardsRest.get(cardHash);
                        cardsRest.put(cardHash, --copiesLeft);
                    }
                    callbacks.moveCardEnd(entry[1], entry[0]);
                    redoStack.push(entry);
                }
                // An automatic entry makes the next actionPerformed undo one more entry; the chain
                // ends at the first entry with auto 0 or at an empty stack.
                if (entry[2] == 1) enterUndo = true;
                else enterUndo = false;
                undoClicked = true;
                callbacks.undoredo();
            } else {
                // Nothing left to undo ends any chain in progress.
                enterUndo = false;
            }
        } else if (name.equals("redo")) {
            if (redoStack.size() > 0) {
                total_moves++;

                int[] entry = redoStack.pop();
                if (entry[0] == 0 && entry[1] == 1) {
                    // redo 0->1 action
                    innerholder b1 = holders.get(1);
                    innerholder b2 = holders.get(0);
                    CardSlotInterface slt = b2.getTop();
                    // Redoing a flip turns the deck top face up again; the entry returns to
                    // undoStack only when a card was there.
                    if (slt instanceof cardslot) {
                        ((cardslot) slt).setVisible(true);
                        callbacks.moveCardBegin(0, 1);
                        b1.addSlot(b2.removeTop());
                        callbacks.moveCardEnd(0, 1);
                        undoStack.push(entry);

                    }
                } else if (entry[0] == 1 && entry[1] == 0) {

                    // redo for returning rest deck. 1->0
                    innerholder b1 = holders.get(1);
                    innerholder b2 = holders.get(0);
                    // Redoing a recycle repeats the reversal of the waste into the face-down deck
                    // and counts it in overReserve again.
                    while (b1.getSize() > 1) {
                        CardSlotInterface slt = b1.removeTop();
                        if (slt instanceof cardslot) {
                            ((cardslot) slt).setVisible(false);
                            b2.addSlot(slt);
                        }
                    }
                    overReserve++;
                    callbacks.updateCards(b2.stack);
                    callbacks.updateTopCards(true);
                    undoStack.push(entry);
                } else {
                    innerholder b1 = holders.get(entry[0]);
                    innerholder b2 = holders.get(entry[1]);
                    callbacks.moveCardBegin(entry[0], entry[1]);
                    CardSlotInterface slot = b1.removeTop();
                    b2.addSlot(slot);
                    if (entry[1] > 12 && entry[1] < 21) {
                        Integer cardHash = slot.getCard().getHash();
                        int copiesLeft = cardsRest.get(cardHash);
                        cardsRest.put(cardHash, --copiesLeft);
                    }
                    if (entry[0] > 12 && entry[0] < 21) {
                        Integer cardHash = slot.getCard().getHash();
                        int copiesLeft = cardsRest.get(cardHash);
                        cardsRest.put(cardHash, ++copiesLeft);
                    }
                    callbacks.moveCardEnd(entry[0], entry[1]);

                    undoStack.push(entry);
                }

                // Same chaining as undo: an automatic entry lets the next actionPerformed redo
                // another one.
                if (entry[2] == 1) enterRedo = true;
                else enterRedo = false;
                redoClicked = true;
                callbacks.undoredo();
            } else enterRedo = false;
        } else if (name.equals("help")) {
            // Highlights one move chosen at random from the list updateStates built last; with no
            // moves nothing is shown.
            if (available_moves.size() > 0) {
                int index = Random.random(available_moves.size());
                int[] move = available_moves.get(index);
                callbacks.backlightCards(move[0], move[1]);
            }
        }
        updateStates();

    }

    /**
     * Writes version, the initial layout, every holder's cards from bottom to top without base
     * slots, both history stacks, all cardsRest pairs and the three counters, as big-endian ints
     * through DataOutputStream. load reads the same fields in the same order, so both must change
     * together. Face-up state is not written; load turns only deck cards face down.
     */
    @Override
    public ByteBuffer save() throws IOException {
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(outPutStream);

        output.writeInt(version);

        // Length first so load knows how many layout bytes to read.
        byte[] initBytes = initBuffer.array();
        output.writeInt(initBytes.length);
        output.write(initBytes);

        for (int i = 0; i < holders.size(); i++) {
            innerholder h = holders.get(i);
            output.writeInt(i);
            output.writeInt(h.getSize() - 1);
            for (int j = 1; j < h.getSize(); j++) {
                CardSlotInterface slot = h.stack.get(j);
                output.writeInt(slot.getCard().mColor.getValue());
                output.writeInt(slot.getCard().mValue.getValue());
            }
        }

        output.writeInt(undoStack.size());
        // A Stack iterates from bottom to top, so load pushing entries in read order rebuilds each
        // stack with the same top.
        for (int[] entry : undoStack) {
            output.writeInt(entry[0]);
            output.writeInt(entry[1]);
            output.writeInt(entry[2]);
        }
        output.writeInt(redoStack.size());
        for (int[] entry : redoStack) {
            output.writeInt(entry[0]);
            output.writeInt(entry[1]);
            output.writeInt(entry[2]);
        }
        output.writeInt(cardsRest.size());
        for(Map.Entry<Integer, Integer> entry:cardsRest.entrySet()){
            output.writeInt(entry.getKey());
            output.writeInt(entry.getValue());
        }
        output.writeInt(overReserve);
        output.writeInt(total_moves);
        output.writeInt(total_times);

        byte[] bytes = outPutStream.toByteArray();
        outPutStream.close();
        return ByteBuffer.wrap(bytes);
    }

    /**
     * Restores what save wrote by adding cards and entries onto the current holders and stacks, so
     * those must hold only base slots and be empty, as right after allocate. A different version
     * number throws IOException before any card is read.
     */
    @Override
    public void load(ByteBuffer in) throws IOException {
        if(holders == null) allocate();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(in.array());
        DataInputStream input = new DataInputStream(inputStream);
        int vers = input.readInt();
        if (version != vers) throw new IOException("Different Versions");
        byte[] initBytes = new byte[input.readInt()];
        input.read(initBytes);
        initBuffer = ByteBuffer.wrap(initBytes);

        for (int i = 0; i < holders.size(); i++) {
            int key = input.readInt();
            // The stored key, not the loop index, chooses the holder.
            innerholder h = holders.get(key);
            int size = input.readInt();
            for (int j = 0; j < size; j++) {
                int color = input.readInt();
                int value = input.readInt();
                Card cd = Cards.cardsMap.get(Cards.getHash(color, value));
                cardslot g = new cardslot(cd, Game.this);
                if (key == 0)
                    g.setVisible(false);
                h.addSlot(g);
            }
        }
        int count = input.readInt();
        for(int i = 0; i < count; i++){
            int [] val = new int[3];
            val[0] = input.readInt();
            val[1] = input.readInt();
            val[2] = input.readInt();
            undoStack.push(val);
        }

        count = input.readInt();
        for(int i = 0; i < count; i++){
            int [] val = new int[3];
            val[0] = input.readInt();
            val[1] = input.readInt();
            val[2] = input.readInt();
            redoStack.push(val);
        }

        count = input.readInt();
        for(int i=0; i < count; i++){
            int cardHash = input.readInt();
            int copiesLeft = input.readInt();
            cardsRest.put(cardHash, copiesLeft);
        }
        overReserve = input.readInt();
        total_moves = input.readInt();
        total_times = input.readInt();
    }

    /**
     * Adds one time unit per call and reports the total; the count is saved and restored with the
     * game.
     */
    @Override
    public void increaseTime() {
        total_times++;
        callbacks.setTotalTime(total_times);
    }

    /**
     * Scales the engine's card size by getCardCoef, 0.98, so 100 by 140 becomes 98 by 137.2; the
     * result feeds the layout and every slot's reported size.
     */
    @Override
    public void setCardInitSize(int cWidth, int cHeight) {
        cardWidth = cWidth * getCardCoef();
        cardHeight = cHeight * getCardCoef();
    }

    /**
     * The width centres the deck and foundation grid in allocate, so it must be set before newGame
     * or load.
     */
    @Override
    public void setGameFieldSize(int width, int height) {
        field_width = width;
        field_height = height;
    }

    /**
     * allocate replaces this list, so callers fetch it again after newGame.
     */
    @Override
    public ArrayList<HolderInterface> getHolders() {
        return holders_itfs;
    }

    /**
     * Refreshes the undo and redo buttons and the move count, checks for a win, then rebuilds
     * available_moves and reports a loss. A win is eight foundations of 14 slots, the base plus 13
     * cards each. A loss needs an empty deck, an empty waste unless isMaxComplexity, and no move
     * that check accepts.
     */
    private void updateStates() {
        if (isGameClosed) return;
        callbacks.updateButtonEnabled("undo", (undoStack.size() > 0));
        callbacks.updateButtonEnabled("redo", (redoStack.size() > 0));
        callbacks.setTotalMoves(total_moves);

        boolean isFinish = true;
        for (int i = 13; i < 21; i++) {
            int size = holders.get(i).getSize();
            if (size != 14) {
                isFinish = false;
            }
        }
        if (isFinish) {
            callbacks.winGame();
            return;
        }

        boolean loseGame = true;
        int size = holders.get(0).getSize();
        if (size > 1) loseGame = false;

        // Without max complexity the waste can be recycled into the deck any number of times, so
        // cards there still mean play is possible.
        if (!isMaxComplexity) {
            size = holders.get(1).getSize();
            if (size > 1) loseGame = false;
        }
        available_moves.clear();
        // searching for available moves in holders
        for (int i = 1; i < 21; i++) {

            // searching at last cards
            if (i >= 1 && i < 13) {

                // searching in foundation
                for (int j = 13; j < 21; j++) {
                    if (check(i, j)) {
                        int[] move = new int[]{i, j};
                        available_moves.add(move);
                    }
                }

                for (int j = 2; j < 13; j++) {
                    if (check(i, j)) {
                        int[] move = new int[]{i, j};
                        available_moves.add(move);
                    }
                }
            }

            // Foundation tops may also go back onto holders 2 to 9.
            if (i >= 13 && i < 21) {

                for (int j = 2; j < 10; j++) {
                    if (check(i, j)) {
                        int[] move = new int[]{i, j};
                        available_moves.add(move);
                    }
                }
            }

        }
        // Any listed move keeps the game going.
        loseGame &= available_moves.size() > 0 ? false : true;
        if (loseGame) callbacks.gameOver();

    }

    /**
     * After this, updateStates and actionPerformed return at once, so no callbacks reach a closed
     * view.
     */
    @Override
    public void closeGame() {
        isGameClosed = true;
    }

    @Override
    public float getCardCoef() {
        return 0.98f;
    }

    /**
     * One holder: a Stack whose bottom element is the base slot and whose later elements are
     * cards, so getSize() 1 means no cards. key equals its position in holders, and getCardSlots
     * hands out the live stack.
     */
    class innerholder implements HolderInterface {

        final int key;
        private final Game game;
        private Stack<CardSlotInterface> stack = new Stack<CardSlotInterface>();
        private boolean canMove, isDrawAllStack;
        private int x,y;
        private float width,height;
        private HolderOrientationType orientation = HolderOrientationType.NONE;
        private int[] offsets;

        public innerholder(Game game, int key) {
            this.key = key;
            this.game = game;
            // Default fan offsets; allocate replaces them with {0, offset} only for holders 10 and
            // 11.
            offsets = new int[2];
            offsets[0] = 18;
            offsets[1] = 25;

        }

        /**
         * index is the slot's stack position, which cardslot.getSelectParams compares with
         * getSize() - 1 to tell the top card.
         */
        public void addSlot(CardSlotInterface slot) {
            slot.setParent(this);
            slot.setIndex(stack.size());
            stack.push(slot);
        }

        private void setRect(int x, int y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        private void setCanMove(boolean t) {
            canMove = t;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public float getWidth() {
            return width;
        }

        @Override
        public float getHeight() {
            return height;
        }

        @Override
        public CardSlotInterface getTop() {
            return stack.peek();
        }

        @Override
        public int getKey() {
            return key;
        }

        @Override
        public boolean isCanMove() {
            return canMove;
        }

        @Override
        public List<CardSlotInterface> getCardSlots() {
            return stack;
        }

        private Game getGame() {
            return game;
        }

        private CardSlotInterface removeTop() {
            return stack.pop();
        }

        private int getSize() {
            return stack.size();
        }

        public void setOrientation(HolderOrientationType type) {
            orientation = type;
        }

        @Override
        public HolderOrientationType getOrientation() {
            return orientation;
        }

        @Override
        public int[] getOffsetOrientation() {
            return offsets;
        }
    }

    /**
     * A real card in any holder; isHide is its face-down state, set by the game as cards enter or
     * leave the deck.
     */
    private static class cardslot implements CardSlotInterface {
        HolderInterface parent;
        final Card card;
        private final Game game;
        private final CardSlotSelectParams cssp;
        private int index;
        private boolean isHide = false;


        public cardslot(Card _card, Game _game) {
            game = _game;
            card = _card;
            cssp = new CardSlotSelectParams();
        }

        @Override
        public boolean isHideCard() {
            return isHide;
        }

        /**
         * Sends the holder's top card to the first foundation from 13 to 20 that check accepts,
         * only from holders 1 to 12, and records it as a player move with the matching cardsRest
         * decrease. The clicked card need not be the top; the top card is what moves.
         */
        @Override
        public void onDoubleClick() {
            int i = parent.getKey();
            innerholder inh = (innerholder) parent;
            Game gm = inh.game;
            if (i <= 0 || i >= 13) return;
            CardSlotInterface slot = parent.getTop();
            if (slot instanceof cardslot) {
                Card topCard = ((cardslot) slot).getCard();
                for (int j = 13; j < 21; j++) {
                    if (gm.check(i, j)) {
                        innerholder foundation = gm.holders.get(j);
                        gm.callbacks.moveCardBegin(i, j);
                        foundation.addSlot(inh.removeTop());
                        int[] entry = {i, j, 0};

                        gm.undoStack.push(entry);
                        Integer cardHash = topCard.getHash();
                        int copiesLeft = gm.cardsRest.get(cardHash);
                        gm.cardsRest.put(cardHash, --copiesLeft);
                        gm.callbacks.moveCardEnd(i, j);
                        gm.updateStates();
                        break;
                    }
                }
            }
        }

        /**
         * Only clicks on deck cards do anything. The first one after newGame starts the deal
         * through actionPerformed; during the deal clicks are ignored; otherwise the deck top goes
         * face up onto the waste and is recorded as {0, 1, 0}.
         */
        @Override
        public void onSingleClick() {
            if (parent.getKey() == 0) {
                if (game.isNeedNewGame) {
                    game.newGameStarted = true;
                    game.isNeedNewGame = false;
                    game.actionPerformed();

                    return;

                }
                if (game.newGameStarted) return;
                innerholder deck = ((innerholder) parent).getGame().holders.get(0);
                innerholder waste = ((innerholder) parent).getGame().holders.get(1);

                CardSlotInterface slt = deck.getTop();
                if (slt instanceof cardslot) {
                    ((cardslot) slt).setVisible(true);
                    game.callbacks.moveCardBegin(deck.getKey(), waste.getKey());
                    waste.addSlot(deck.removeTop());
                    game.callbacks.moveCardEnd(deck.getKey(), waste.getKey());
                    int[] entry = {0, 1, 0};
                    game.undoStack.push(entry);
                    game.updateStates();

                }

            }
        }

        @Override
        public CardSlotType getType() {
            return CardSlotType.SLOT_CARD;
        }

        @Override
        public int getParentHolder() {
            return parent.getKey();
        }

        private void setVisible(boolean m) {
            this.isHide = !m;
        }

        @Override
        public Card getCard() {
            return card;
        }

        @Override
        public boolean isCanClick() {
            return true;
        }

        @Override
        public boolean isCanMoveHolder() {
            return parent.isCanMove();
        }

        @Override
        public boolean isCanMove() {
            return true;
        }

        @Override
        public float getWidth() {
            return cardWidth;
        }

        @Override
        public float getHeight() {
            return cardHeight;
        }

        @Override
        public void setParent(HolderInterface parent) {
            this.parent = parent;
        }

        @Override
        public HolderInterface getParentHolderInstance() {
            return parent;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean isDraw() {
            return true;
        }


        /**
         * Only the top card of a holder can be selected, and on holders 10 and 11 only while
         * holder 12 is empty, matching the rule check applies to moves from them.
         */
        @Override
        public CardSlotSelectParams getSelectParams() {
            innerholder holder = (innerholder) parent;
            if (holder.getKey() > 9 && holder.getKey() < 12) {
                if (holder.getGame().holders.get(12).getSize() == 1) {
                    if (index == holder.getSize() - 1) {
                        cssp.IsCanSelected = true;
                        cssp.IsCanClicked = true;

                    } else cssp.IsCanSelected = false;
                } else cssp.IsCanSelected = false;
            } else {
                if (index == holder.getSize() - 1) {
                    cssp.IsCanSelected = true;
                    cssp.IsCanClicked = true;

                } else cssp.IsCanSelected = false;
            }
            return cssp;
        }
    }

    /**
     * Base of holders 2 to 9; it neither reacts nor moves, and check reads its presence on top as
     * an empty pile that may take a card.
     */
    private static class emptyslot implements CardSlotInterface {

        private final CardSlotSelectParams cssp;
        HolderInterface parent;
        private int index;

        public emptyslot() {
            cssp = new CardSlotSelectParams();
            cssp.IsCanClicked = false;
            cssp.IsCanSelected = false;
        }

        @Override
        public CardSlotType getType() {
            return CardSlotType.SLOT_EMPTY;
        }

        @Override
        public int getParentHolder() {
            return parent.getKey();
        }

        @Override
        public void onSingleClick() {

        }

        @Override
        public void onDoubleClick() {

        }

        @Override
        public Card getCard() {
            return null;
        }

        @Override
        public boolean isCanClick() {
            return false;
        }

        @Override
        public boolean isCanMoveHolder() {
            return parent.isCanMove();
        }

        @Override
        public boolean isCanMove() {
            return false;
        }

        @Override
        public float getWidth() {
            return cardWidth;
        }

        @Override
        public float getHeight() {
            return cardHeight;
        }

        @Override
        public void setParent(HolderInterface parent) {
            this.parent = parent;
        }

        @Override
        public HolderInterface getParentHolderInstance() {
            return parent;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean isDraw() {
            return true;
        }

        @Override
        public boolean isHideCard() {
            return false;
        }

        @Override
        public CardSlotSelectParams getSelectParams() {
            return cssp;
        }
    }

    /**
     * Base of holders 1, 10, 11 and 12; isDraw is false so nothing is drawn for it, and it cannot
     * be selected or clicked.
     */
    private static class noneslot implements CardSlotInterface {
        private final CardSlotSelectParams cssp;
        HolderInterface parent;
        private int index;

        public noneslot() {
            cssp = new CardSlotSelectParams();
            cssp.IsCanClicked = false;
            cssp.IsCanSelected = false;
        }

        @Override
        public void onSingleClick() {

        }

        @Override
        public void onDoubleClick() {

        }

        @Override
        public CardSlotType getType() {
            return CardSlotType.SLOT_NONE;
        }

        @Override
        public int getParentHolder() {
            return parent.getKey();
        }

        @Override
        public Card getCard() {
            return null;
        }

        @Override
        public boolean isCanClick() {
            return false;
        }

        @Override
        public boolean isCanMove() {
            return false;
        }

        @Override
        public boolean isCanMoveHolder() {
            return false;
        }

        @Override
        public float getWidth() {
            return cardWidth;
        }

        @Override
        public float getHeight() {
            return cardHeight;
        }

        @Override
        public void setParent(HolderInterface parent) {
            this.parent = parent;
        }

        @Override
        public HolderInterface getParentHolderInstance() {
            return parent;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean isDraw() {
            return false;
        }

        @Override
        public boolean isHideCard() {
            return false;
        }

        @Override
        public CardSlotSelectParams getSelectParams() {
            return cssp;
        }

    }

    /**
     * Base of the deck, clickable so the deck holder still reacts when it holds no cards.
     */
    private static class deckempty implements CardSlotInterface {

        private final CardSlotSelectParams cssp;
        HolderInterface parent;
        private int index;

        public deckempty() {
            cssp = new CardSlotSelectParams();
            cssp.IsCanClicked = true;
            cssp.IsCanSelected = false;
        }

        @Override
        public void onDoubleClick() {
        }

        @Override
        public CardSlotType getType() {
            return CardSlotType.SLOT_DECK_EMPTY;
        }

        @Override
        public int getParentHolder() {
            return parent.getKey();
        }

        @Override
        public void setParent(HolderInterface parent) {
            this.parent = parent;
        }

        /**
         * Turns the waste face down back into the deck, taking the waste top first so the new deck
         * top is the card that was turned first; with isMaxComplexity this works only while
         * overReserve is 0. The {1, 0, 0} entry lets undo reverse it.
         */
        @Override
        public void onSingleClick() {

            Game gm = ((innerholder) parent).getGame();
            if (gm.isMaxComplexity && gm.overReserve > 0) return;
            gm.overReserve++;
            innerholder deck = gm.holders.get(0);
            innerholder waste = gm.holders.get(1);
            while (waste.getSize() > 1) {
                CardSlotInterface slt = waste.removeTop();
                L.d("" + slt);
                if (slt instanceof cardslot) {
                    ((cardslot) slt).setVisible(false);
                    deck.addSlot(slt);
                }
            }
            int[] entry = {1, 0, 0};
            gm.undoStack.push(entry);
            gm.updateStates();
            gm.callbacks.updateCards(deck.stack);
            gm.callbacks.updateTopCards(true);
        }

        @Override
        public Card getCard() {
            return null;
        }

        @Override
        public boolean isCanClick() {
            return true;
        }

        @Override
        public boolean isCanMove() {
            return false;
        }

        @Override
        public boolean isCanMoveHolder() {
            return parent.isCanMove();
        }

        @Override
        public float getWidth() {
            return cardWidth;
        }

        @Override
        public float getHeight() {
            return cardHeight;
        }

        @Override
        public HolderInterface getParentHolderInstance() {
            return parent;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean isDraw() {
            return true;
        }

        @Override
        public boolean isHideCard() {
            return false;
        }

        @Override
        public CardSlotSelectParams getSelectParams() {
            return cssp;
        }
    }

    /**
     * Base of foundations 13 to 20, typed by its constructor; check uses its presence on top to
     * know a foundation is empty and may take only an Ace.
     */
    private static class specslotcard implements CardSlotInterface {

        private final CardSlotType cst;
        private final CardSlotSelectParams cssp;
        HolderInterface parent;
        private final Game game;
        private boolean canMoveHolder;
        private int index;

        public specslotcard(Game game, CardSlotType cst) {
            this.game = game;
            this.cst = cst;
            cssp = new CardSlotSelectParams();
            cssp.IsCanClicked = true;
            cssp.IsCanSelected = false;
        }

        @Override
        public void onSingleClick() {

        }

        @Override
        public void onDoubleClick() {

        }

        @Override
        public CardSlotType getType() {
            return cst;
        }

        @Override
        public int getParentHolder() {
            return parent.getKey();
        }

        @Override
        public Card getCard() {
            return null;
        }

        @Override
        public boolean isCanClick() {
            return true;
        }

        @Override
        public boolean isCanMove() {
            return false;
        }

        @Override
        public boolean isCanMoveHolder() {
            return parent.isCanMove();
        }

        @Override
        public float getWidth() {
            return cardWidth;
        }

        @Override
        public float getHeight() {
            return cardHeight;
        }

        @Override
        public void setParent(HolderInterface parent) {
            this.parent = parent;
        }

        @Override
        public HolderInterface getParentHolderInstance() {
            return parent;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean isDraw() {
            return true;
        }

        @Override
        public boolean isHideCard() {
            return false;
        }

        @Override
        public CardSlotSelectParams getSelectParams() {
            return cssp;
        }

    }


}
