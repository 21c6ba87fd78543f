/*
 * Checks LoadActivity: it shows a title popup, waits, then starts GameActivity in a new task with
 * the persistent extra passed through unchanged, finishes itself, closes the popup and requests no
 * banner ad. The load helper runs the activity through its whole setup and then drains the main
 * looper, so posted setup work is done before any assertion.
 */
package com.lanlelin.cardgames.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.AdView;
import com.lanlelin.cardgames.spinesolitaire.GameActivity;
import com.lanlelin.cardgames.spinesolitaire.LoadActivity;

import org.anddev.andengine.entity.scene.popup.TextPopupScene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GlobalLoadActivityTest {

	private static LoadActivity load(Intent intent) {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	@Test
	public void popupThenGameStartsWithThePersistentStateAndNoAdIsAskedFor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class).putExtra("persistent", "saved-state");
		LoadActivity activity = load(intent);
		TextPopupScene popup = (TextPopupScene) Touches.scene(activity).getChildScene();
		assertEquals(activity.getString(R.string.load_title), popup.getText().getText());

		// Nothing is started 1400 ms in, and a further 200 ms (1600 ms in all) is past the delay,
		// so the game's start falls between these two points.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("saved-state", game.getStringExtra("persistent"));
		assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());
		assertFalse(Touches.scene(activity).hasChildScene());

		// Zero requests: the ad view on this screen stays unloaded.
		assertEquals(0, ((AdView) activity.findViewById(R.id.game_ad)).getRequestCount());
	}

	@Test
	public void withoutAStateTheGameGetsNone() {
		LoadActivity activity = load(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		// 1600 ms is the same total wait as the first test, so the game intent is there to read;
		// only the extra is absent.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("persistent"));
	}
}
