/*
 * Checks that leaving a game stores its state and that the next start offers to continue it. Each
 * test leaves through the activity lifecycle, then starts a new GameScreen and answers the
 * continue prompt or dismisses it.
 */
package com.lanlelin.cardgames.spinesolitaire;

import static com.lanlelin.cardgames.spinesolitaire.GameScreen.BUTTON_UNDO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the game saves it; the next start offers to continue it. */
@RunWith(RobolectricTestRunner.class)
public class GameSaveTest {

	@Test
	public void leavingSavesAndContinueRestoresTheGame() {
		GameScreen.prefs(false, false, "0");
		GameScreen g = GameScreen.start(null);
		assertFalse(g.activity.getScene().hasChildScene());
		String deck = g.cards(0);
		// Going through pause, stop and destroy is what writes the saved state checked next.
		g.controller.pause().stop().destroy();
		assertNotEquals("", GameScreen.saved());

		// saved before its deal: it comes back with the same deck, still to be dealt
		GameScreen c = GameScreen.start(null);
		c.tapMenu(11);
		// The game was saved before its deal, so the continued game comes back with the same deck,
		// not yet dealt.
		assertEquals(deck, c.cards(0));
		// One tap on holder 0 deals one card to each of holders 2 to 9.
		c.tapCard(0);
		for (int k = 2; k < 10; k++) {
			assertEquals(1, c.size(k));
		}
		c.tapCard(0);
		c.tapButton(BUTTON_UNDO);
		// Moving the main looper 3.1 s ahead makes the timer show 3 whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		GameScreen.settle();
		String played = c.all();
		assertEquals("Moves: 1", c.text("Moves"));
		assertEquals("Time: 00:00:03", c.text("Time"));
		c.controller.pause().stop().destroy();

		GameScreen d = GameScreen.start(null);
		assertEquals("Continue the last game?", GameScreen.title(d.menu(), -1));
		d.tapMenu(11);
		// The continued game shows the same board and move count that were saved.
		assertEquals(played, d.all());
		assertEquals("Moves: 1", d.text("Moves"));
		// The timer resumes from the saved 3 seconds, so one more second shows 00:00:04.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Time: 00:00:04", d.text("Time"));
	}

	@Test
	public void decliningToContinueStartsANewGame() {
		GameScreen.prefs(false, false, "0");
		GameScreen.start(null).controller.pause().stop().destroy();
		GameScreen no = GameScreen.start(null);
		// Item 12 declines: it starts LoadActivity with no state, finishes, and clears the saved
		// state.
		no.tapMenu(12);
		Intent load = shadowOf(no.activity).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), load.getComponent().getClassName());
		assertNull(load.getStringExtra("persistent"));
		assertTrue(no.activity.isFinishing());
		assertEquals("", GameScreen.saved());

		GameScreen.start(null).controller.pause().stop().destroy();
		GameScreen back = GameScreen.start(null);
		assertTrue(back.activity.getScene().hasChildScene());
		// Back dismisses the prompt and keeps this screen. It shows a fresh undealt deck of 104
		// cards, two times 52, and clears the saved state.
		back.key(android.view.KeyEvent.KEYCODE_BACK);
		assertFalse(back.activity.getScene().hasChildScene());
		assertEquals(104, back.size(0));
		assertEquals("", GameScreen.saved());
	}
}
