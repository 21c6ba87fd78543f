package com.lanlelin.cardgames.spinesolitaire;

import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_HINT;
import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_MENU;
import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_REDO;
import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_RULES;
import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_UNDO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.lanlelin.cardgames.engine.HelpActivity;
import com.lanlelin.cardgames.engine.Touches;
import com.lanlelin.cardgames.engine.itf.HolderInterface;
import com.lanlelin.cardgames.engine.view.CustomSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game screen's card play: the deal, stock and waste, moves, undo/redo, hint and rules. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** Dealt first: one card to each of piles 2..9, then two aces for the foundations. */
	private static final String[] OPENING = { "6C", "5C", "9H", "4C", "2D", "KS", "QH", "7S", "AD", "AS" };

	@Test
	public void dealStockAndRecycleOnceAtMaxComplexityAgainAfterRestart() {
		GameScreen.prefs(false, false, "1");
		GameScreen g = GameScreen.start(GameScreen.state(GameScreen.deck(OPENING), null, null, 0, 0));
		assertEquals(104, g.size(0));

		g.tapCard(0);
		for (int k = 2; k < 10; k++) {
			assertEquals(OPENING[k - 2], g.cards(k));
		}
		assertEquals("AD", g.cards(13));
		assertEquals("AS", g.cards(14));
		assertEquals(10, g.size(10));
		assertEquals(10, g.size(11));
		assertEquals(1, g.size(12));
		// the deal ends by turning the next card onto the waste
		assertEquals(1, g.size(1));
		assertEquals(72, g.size(0));
		String deal = g.all();
		String first = g.top(1);

		String next = g.cards(0).substring(g.cards(0).lastIndexOf(' ') + 1).toUpperCase();
		g.tapCard(0);
		assertEquals(next, g.top(1));
		assertEquals(71, g.size(0));
		while (g.size(0) > 0) {
			g.tapCard(0);
		}
		assertEquals(73, g.size(1));
		g.tapCard(0);
		assertEquals(73, g.size(0));
		assertEquals(0, g.size(1));
		// face down, in the order they were turned: the first one on top
		assertEquals(first.toLowerCase(), g.cards(0).substring(g.cards(0).lastIndexOf(' ') + 1));
		GameScreen.sleep(600);
		while (g.size(0) > 0) {
			g.tapCard(0);
		}
		g.tapCard(0);
		assertEquals("only one recycle at max complexity", 0, g.size(0));
		assertEquals(73, g.size(1));

		// Restart replays the same deal as a fresh game: the deck may be recycled again
		g.tapButton(BUTTON_MENU);
		g.tapMenu(4);
		g.tapMenu(5);
		Intent load = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
		assertTrue(g.activity.isFinishing());
		GameScreen r = GameScreen.start(load.getStringExtra("persistent"));
		assertEquals(104, r.size(0));
		r.tapCard(0);
		assertEquals(deal, r.all());
		assertEquals("Moves: 0", r.text("Moves"));
		while (r.size(0) > 0) {
			r.tapCard(0);
		}
		r.tapCard(0);
		assertEquals(73, r.size(0));
	}

	@Test
	public void movesUndoRedoHintRulesAndBanner() {
		GameScreen.prefs(true, false, "0");
		GameScreen g = GameScreen.start(GameScreen.state(GameScreen.deck(OPENING), null, null, 0, 0));
		assertEquals(View.VISIBLE, GameScreen.find(g.activity.getWindow().getDecorView(), AdView.class).getVisibility());
		g.tapCard(0);
		assertFalse(g.looksEnabled("undo"));
		assertFalse(g.looksEnabled("redo"));
		assertEquals("Moves: 0", g.text("Moves"));

		// 9H onto 6C is refused: the card goes back to its pile
		HolderInterface pile4 = g.holder(4);
		g.drag(4, 2);
		assertEquals("9H", g.cards(4));
		assertEquals("6C", g.cards(2));
		// the pile's base and 9H
		assertEquals(2, spritesAt(g, pile4.getX(), pile4.getY(), 1, 1, 1));
		assertEquals("Moves: 0", g.text("Moves"));

		g.drag(3, 2);
		assertEquals("6C 5C", g.cards(2));
		assertEquals(0, g.size(3));
		assertEquals("Moves: 1", g.text("Moves"));
		assertTrue(g.looksEnabled("undo"));

		// tap 4C (it is tinted as selected), then tap 5C
		float[] c = g.topCentre(5);
		g.tap(c[0], c[1]);
		HolderInterface pile5 = g.holder(5);
		assertEquals(1, spritesAt(g, pile5.getX(), pile5.getY(), 1f, 0xD0 / 255f, 0x40 / 255f));
		g.tapCard(2);
		assertEquals("6C 5C 4C", g.cards(2));
		assertEquals(0, g.size(5));
		assertEquals("Moves: 2", g.text("Moves"));

		g.doubleTapCard(6);
		assertEquals("AD 2D", g.cards(13));
		assertEquals(0, g.size(6));

		g.tapButton(BUTTON_UNDO);
		assertEquals("2D", g.cards(6));
		assertEquals("AD", g.cards(13));
		assertTrue(g.looksEnabled("redo"));
		g.tapButton(BUTTON_REDO);
		assertEquals("AD 2D", g.cards(13));
		assertFalse(g.looksEnabled("redo"));
		assertEquals("Moves: 4", g.text("Moves"));

		// the hint lights the two cards of a legal move
		g.tapButton(BUTTON_HINT);
		GameScreen.await("hint", () -> spritesAt(g, -1, -1, 0x60 / 255f, 0xE0 / 255f, 0x60 / 255f) == 2);

		g.tapButton(BUTTON_RULES);
		assertEquals(HelpActivity.class.getName(), shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSmallMoveOfAPressedCardDoesNotPickItUp() {
		GameScreen g = GameScreen.continueWith(false, GameScreen.holders("2:6C", "4:9H"), null, 0);
		HolderInterface pile4 = g.holder(4);
		float[] c = g.topCentre(4);
		Touches.touch(g.activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
		Touches.touch(g.activity, MotionEvent.ACTION_MOVE, c[0] + 2, c[1] + 2);
		// the base and the card stay in place
		assertEquals(2, g.sprites().stream().filter(s -> s.getTag() == null && s.getX() == pile4.getX() && s.getY() == pile4.getY()).count());
		Touches.touch(g.activity, MotionEvent.ACTION_UP, c[0] + 2, c[1] + 2);
		GameScreen.settle();
		assertEquals("9H", g.cards(4));
	}

	@Test
	public void hintShowsOnlyARealMove() {
		// only 5C can move (to an empty pile); 12 keeps 10 and 11 locked
		GameScreen g = GameScreen.continueWith(false, GameScreen.holders("2:5C", "10:QS", "11:QH", "12:8D"), null, 0);
		g.tapButton(BUTTON_HINT);
		GameScreen.await("hint", () -> spritesAt(g, -1, -1, 0x60 / 255f, 0xE0 / 255f, 0x60 / 255f) == 2);
		HolderInterface pile2 = g.holder(2);
		assertEquals(1, spritesAt(g, pile2.getX(), pile2.getY(), 0x60 / 255f, 0xE0 / 255f, 0x60 / 255f));
	}

	@Test
	public void autoMovesTakeCardsWhoseFoundationTopIsCompleteTwice() {
		GameScreen g = GameScreen.continueWith(false,
				GameScreen.holders("2:2H 9C", "4:2H", "5:2D", "6:10C", "7:3H", "13:AD", "15:AH", "16:AH"), null, 5);
		assertEquals("2H 9C", g.cards(2));

		g.drag(2, 6);
		assertEquals("10C 9C", g.cards(6));
		assertEquals("AH 2H 3H", g.cards(15));
		assertEquals("AH 2H", g.cards(16));
		// one AD is still off the foundations, so 2D stays
		assertEquals("2D", g.cards(5));
		assertEquals(0, g.size(2) + g.size(4) + g.size(7));
		assertEquals("Moves: 6", g.text("Moves"));
	}

	/** Card sprites (no tag) at a place (x < 0: anywhere) in a colour. */
	private static int spritesAt(GameScreen g, float x, float y, float red, float green, float blue) {
		int n = 0;
		for (CustomSprite s : g.sprites()) {
			if (s.getTag() == null && (x < 0 || (s.getX() == x && s.getY() == y))
					&& Math.abs(s.getRed() - red) < 0.01 && Math.abs(s.getGreen() - green) < 0.01 && Math.abs(s.getBlue() - blue) < 0.01) {
				n++;
			}
		}
		return n;
	}
}
