package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanlelin.cardgames.engine.utils.Config;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which moves the game takes (dragged and double-tapped as a user does), and saved states it cannot read. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private static GameScreen continueWith(String... holders) {
		return GameScreen.continueWith(false, GameScreen.holders(holders), null, 0);
	}

	@Test
	public void foundationsGoUpAndPilesDownInOneSuit() {
		// 10 and 11 keep a card each so nothing is auto-played; the deck and waste keep the game open
		GameScreen g = continueWith("0:4H", "1:9C 2H", "2:3D", "3:4C", "4:AC", "5:3C", "6:6C", "7:7C", "8:5D", "9:AS",
				"10:QS AS", "11:QH KS", "13:AC 2C");
		// refused: a non-ace on an empty foundation; onto 2C another suit, two up, one down
		g.drag(1, 14);
		g.drag(2, 13);
		g.drag(3, 13);
		g.drag(4, 13);
		assertEquals("AC 2C", g.cards(13));
		assertEquals(0, g.size(14));
		g.drag(10, 14);
		g.drag(5, 13);
		assertEquals("AS", g.cards(14));
		assertEquals("AC 2C 3C", g.cards(13));

		// onto 6C: one up and another suit are refused; a king goes onto an ace of its suit
		g.drag(7, 6);
		g.drag(8, 6);
		assertEquals("6C", g.cards(6));
		g.drag(11, 9);
		assertEquals("AS KS", g.cards(9));
	}

	@Test
	public void tenToTwelveOnlyGiveCardsAndNotToEmptyPiles() {
		// while 12 holds a card, 10 and 11 are locked; 12's card may not start an empty pile
		GameScreen g = continueWith("1:KD JC", "2:8H", "6:QC", "10:5S AH", "11:4S 7H", "12:8D", "15:AD 2D");
		g.doubleTapCard(10);
		g.drag(11, 2);
		g.drag(12, 3);
		assertEquals("5S AH", g.cards(10));
		assertEquals("4S 7H", g.cards(11));
		assertEquals("8D", g.cards(12));
		// the waste, a pile and a foundation may start one
		g.drag(1, 4);
		g.drag(6, 7);
		g.drag(15, 5);
		assertEquals("JC", g.cards(4));
		assertEquals("QC", g.cards(7));
		assertEquals("2D", g.cards(5));

		// 12 empty: 10's card still may not start a pile, and 0, 1, 10, 11, 12 take no card
		GameScreen h = continueWith("0:4H", "1:JD", "2:2S", "3:7C", "4:5H", "5:10D", "6:3D", "10:6H 3S", "11:7H 8C");
		String before = h.all();
		h.drag(10, 7);
		h.drag(2, 10);
		h.drag(3, 11);
		h.drag(4, 12);
		h.drag(5, 1);
		h.drag(6, 0);
		assertEquals(before, h.all());
	}

	@Test
	public void unreadableSavedStatesGiveANewGame() {
		GameScreen.prefs(false, false, "0");
		// not base64: no offer to continue
		Config.get().putString(R.string.savedstate, "not base64!");
		GameScreen a = GameScreen.start(null);
		assertFalse(a.activity.getScene().hasChildScene());
		assertEquals(104, a.size(0));

		// decodes, but ends early: continuing it loads nothing of it
		byte[] bytes = Base64.getDecoder().decode(GameScreen.state(null, GameScreen.holders("2:5C"), null, 0, 0));
		String cut = Base64.getEncoder().encodeToString(Arrays.copyOf(bytes, bytes.length - 4));
		Config.get().putString(R.string.savedstate, cut);
		GameScreen b = GameScreen.start(null);
		assertEquals("Continue the last game?", GameScreen.title(b.menu(), -1));
		b.tapMenu(11);
		assertEquals(104, b.size(0));
		assertEquals(0, b.size(2));

		// the same as a restart's state: a new game, and the stored state is dropped
		Config.get().putString(R.string.savedstate, "not base64!");
		GameScreen c = GameScreen.start(cut);
		assertFalse(c.activity.getScene().hasChildScene());
		assertEquals(104, c.size(0));
		assertEquals("", GameScreen.saved());
	}
}
