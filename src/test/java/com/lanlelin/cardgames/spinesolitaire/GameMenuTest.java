/*
 * Checks the in-game menus by driving GameScreen, which taps, presses keys and waits for card
 * moves, then reads the scene tree. A menu is the game scene's child scene, and a question is a
 * child of that menu. Each test starts from prefs() or from a saved state opened with
 * continueWith(). Leaving is checked through Robolectric's record of started activities and
 * isFinishing().
 */
package com.lanlelin.cardgames.spinesolitaire;

import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.lanlelin.cardgames.engine.MoreAppsActivity;

import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menus: menu button and key, their Yes/No questions, Back, win and game over. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

	@Test
	public void menuButtonMenuKeyAndTheirQuestions() {
		// No saved game is stored, so the start shows no continue prompt and the scene has no
		// child.
		GameScreen.prefs(false, false, "0");
		GameScreen g = GameScreen.start(null);
		assertFalse(g.activity.getScene().hasChildScene());
		g.tapButton(BUTTON_MENU);
		assertEquals("New game", GameScreen.title(g.menu(), 1));
		// The menu key toggles the menu: the first press closes it, the second opens it again.
		g.key(KeyEvent.KEYCODE_MENU);
		assertNull(g.activity.getScene().getChildScene());
		g.key(KeyEvent.KEYCODE_MENU);
		assertEquals("Restart", GameScreen.title(g.menu(), 4));

		// Item 1 nests a question under the menu rather than replacing it, which is why the check
		// reads the menu's child scene.
		g.tapMenu(1);
		assertEquals("Yes", GameScreen.title((MenuScene) g.menu().getChildScene(), 2));
		// tapMenu taps on the innermost scene, and item 3 there closes the question and the menu
		// together.
		g.tapMenu(3);
		assertFalse(g.activity.getScene().hasChildScene());

		g.tapButton(BUTTON_MENU);
		// Item 7 starts the other activity but leaves the menu open.
		g.tapMenu(7);
		assertEquals(MoreAppsActivity.class.getName(), shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.activity.getScene().hasChildScene());

		// Item 8 opens a question, and answering it with 10 closes everything without finishing
		// the screen.
		g.tapMenu(8);
		g.tapMenu(10);
		assertFalse(g.activity.getScene().hasChildScene());
		assertFalse(g.activity.isFinishing());

		g.tapButton(BUTTON_MENU);
		g.tapMenu(1);
		// Confirming a new game starts LoadActivity with no "persistent" extra and finishes this
		// screen.
		g.tapMenu(2);
		Intent load = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
		assertNull(load.getStringExtra("persistent"));
		assertTrue(g.activity.isFinishing());

		GameScreen b = GameScreen.start(null);
		b.tapButton(BUTTON_MENU);
		b.tapMenu(8);
		// Answering 9 to item 8's question finishes without starting any activity, and no saved
		// state is left behind.
		b.tapMenu(9);
		assertTrue(b.activity.isFinishing());
		assertNull(shadowOf(b.activity).getNextStartedActivity());
		assertEquals("", GameScreen.saved());
	}

	@Test
	public void backKeyAsksToLeaveOrUndoes() {
		String[][] board = GameScreen.holders("0:3S 4S", "1:6D 5H", "2:9D");
		int[][] undo = { { 0, 1, 0 } };

		// The saved undo list holds one entry; with Back not set to undo, it stays unused.
		GameScreen g = GameScreen.continueWith(false, board, undo, 0);
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Leave the game?", GameScreen.title(g.menu(), -1));
		// Answering 10 keeps the game, and holder 1 still shows both of its cards.
		g.tapMenu(10);
		assertFalse(g.activity.getScene().hasChildScene());
		assertEquals("6D 5H", g.cards(1));

		GameScreen u = GameScreen.continueWith(true, board, undo, 0);
		// With Back set to undo, no question appears: 5H goes back to holder 0, and cards() shows
		// holder 0 in lower case, meaning face down.
		u.key(KeyEvent.KEYCODE_BACK);
		assertFalse(u.activity.getScene().hasChildScene());
		assertEquals("3s 4s 5h", u.cards(0));
		assertEquals("6D", u.cards(1));
	}

	@Test
	public void winMenuWhenAllFoundationsAreFull() {
		String[][] board = new String[21][];
		String suits = "CCDDHHS";
		// Holders 13 to 19 get full ace-to-king foundations in suits C, C, D, D, H, H, S. Holder
		// 20 stops at the queen of spades, and KS waits in holder 2.
		for (int k = 13; k < 20; k++) {
			board[k] = GameScreen.foundation(suits.charAt(k - 13), "K");
		}
		board[20] = GameScreen.foundation('S', "Q");
		board[2] = new String[] { "KS" };
		GameScreen g = GameScreen.continueWith(false, board, null, 0);
		assertFalse(g.activity.getScene().hasChildScene());

		// The double tap sends KS onto holder 20, so all eight foundations are full and the win
		// menu appears.
		g.doubleTapCard(2);
		assertEquals("You won!", GameScreen.title(g.menu(), -1));
		g.key(KeyEvent.KEYCODE_BACK);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void gameOverMenuWhenNoMoveIsLeft() {
		String[][] board = GameScreen.holders("2:8D 5C", "3:6C", "4:9H", "5:2D", "6:KS", "7:QH", "8:7S", "9:3H");
		GameScreen g = GameScreen.continueWith(false, board, null, 0);
		assertFalse(g.activity.getScene().hasChildScene());

		// Moving 5C onto 6C leaves no legal move, so the game-over menu opens right after the
		// drag.
		g.drag(2, 3);
		assertEquals("6C 5C", g.cards(3));
		assertEquals("Game over", GameScreen.title(g.menu(), -1));
		g.tapMenu(9);
		assertTrue(g.activity.isFinishing());
	}
}
