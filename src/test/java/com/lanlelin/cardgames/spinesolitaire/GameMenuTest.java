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
import com.lanlelin.cardgames.engine.utils.Config;

import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game menus: menu button and key, their Yes/No questions, Back, win and game over. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

	private static GameScreen continueWith(boolean backAsUndo, String[][] board, int[][] undo) {
		GameScreen.prefs(false, backAsUndo, "0");
		Config.get().putString(R.string.savedstate, GameScreen.state(null, board, undo, 0, 0));
		GameScreen g = GameScreen.start((String) null);
		g.tapMenu(11);
		return g;
	}

	@Test
	public void menuButtonMenuKeyAndTheirQuestions() {
		GameScreen.prefs(false, false, "0");
		GameScreen g = GameScreen.start((String) null);
		assertFalse(g.activity.getScene().hasChildScene());
		g.tapButton(BUTTON_MENU);
		assertEquals("New game", GameScreen.title(g.menu(), 1));
		g.key(KeyEvent.KEYCODE_MENU);
		assertNull(g.activity.getScene().getChildScene());
		g.key(KeyEvent.KEYCODE_MENU);
		assertEquals("Restart", GameScreen.title(g.menu(), 4));

		g.tapMenu(1);
		assertEquals("Yes", GameScreen.title((MenuScene) g.menu().getChildScene(), 2));
		g.tapMenu(3);
		assertFalse(g.activity.getScene().hasChildScene());

		g.tapButton(BUTTON_MENU);
		g.tapMenu(7);
		assertEquals(MoreAppsActivity.class.getName(), shadowOf(g.activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.activity.getScene().hasChildScene());

		g.tapMenu(8);
		g.tapMenu(10);
		assertFalse(g.activity.getScene().hasChildScene());
		assertFalse(g.activity.isFinishing());

		g.tapButton(BUTTON_MENU);
		g.tapMenu(1);
		g.tapMenu(2);
		Intent load = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
		assertNull(load.getStringExtra("persistent"));
		assertTrue(g.activity.isFinishing());

		GameScreen b = GameScreen.start((String) null);
		b.tapButton(BUTTON_MENU);
		b.tapMenu(8);
		b.tapMenu(9);
		assertTrue(b.activity.isFinishing());
		assertNull(shadowOf(b.activity).getNextStartedActivity());
		assertEquals("", Config.get().getString(R.string.savedstate, R.string.empty));
	}

	@Test
	public void backKeyAsksToLeaveOrUndoes() {
		String[][] board = new String[21][];
		board[0] = new String[] { "3S", "4S" };
		board[1] = new String[] { "6D", "5H" };
		board[2] = new String[] { "9D" };
		int[][] undo = { { 0, 1, 0 } };

		GameScreen g = continueWith(false, board, undo);
		g.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Leave the game?", GameScreen.title(g.menu(), -1));
		g.tapMenu(10);
		assertFalse(g.activity.getScene().hasChildScene());
		assertEquals("6D 5H", g.cards(1));

		GameScreen u = continueWith(true, board, undo);
		u.key(KeyEvent.KEYCODE_BACK);
		assertFalse(u.activity.getScene().hasChildScene());
		assertEquals("3s 4s 5h", u.cards(0));
		assertEquals("6D", u.cards(1));
	}

	@Test
	public void winMenuWhenAllFoundationsAreFull() {
		String[][] board = new String[21][];
		String suits = "CCDDHHS";
		for (int k = 13; k < 20; k++) {
			board[k] = GameScreen.foundation(suits.charAt(k - 13), "K");
		}
		board[20] = GameScreen.foundation('S', "Q");
		board[2] = new String[] { "KS" };
		GameScreen g = continueWith(false, board, null);
		assertFalse(g.activity.getScene().hasChildScene());

		g.doubleTapCard(2);
		assertEquals("You won!", GameScreen.title(g.menu(), -1));
		g.key(KeyEvent.KEYCODE_BACK);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void gameOverMenuWhenNoMoveIsLeft() {
		String[][] board = new String[21][];
		String[] tops = { "8D 5C", "6C", "9H", "2D", "KS", "QH", "7S", "3H" };
		for (int k = 2; k < 10; k++) {
			board[k] = tops[k - 2].split(" ");
		}
		GameScreen g = continueWith(false, board, null);
		assertFalse(g.activity.getScene().hasChildScene());

		g.drag(2, 3);
		assertEquals("6C 5C", g.cards(3));
		assertEquals("Game over", GameScreen.title(g.menu(), -1));
		g.tapMenu(9);
		assertTrue(g.activity.isFinishing());
	}
}
