/*
 * Drives MainActivity's engine menu by touch: each of the five menu items is tapped and the next
 * started intent is checked, then the help icon, the menu key and the quit item. A second test
 * checks the banner's reload timer. Taps go through Touches in 720x480 camera coordinates, so the
 * points here are camera points, not screen pixels.
 */
package com.lanlelin.cardgames.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;

import com.lanlelin.cardgames.spinesolitaire.LoadActivity;
import com.lanlelin.cardgames.spinesolitaire.MainActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;

import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GlobalMainActivityTest {

	/**
	 * Taps the midpoint of the child MenuScene's item at index, its position plus half its size;
	 * for example, an item at x 300 with width 120 is tapped at x 360.
	 */
	private static void tapItem(MainActivity activity, int index) {
		IMenuItem item = ((MenuScene) activity.scene.getChildScene()).getMenuItem(index);
		Touches.tap(activity, item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
	}

	@Test
	public void menuItemsHelpIconAndMenuKeyOpenTheirScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(activity);

		tapItem(activity, 0);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		tapItem(activity, 1);
		assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		tapItem(activity, 2);
		assertEquals(MoreAppsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		tapItem(activity, 3);
		next = shadow.getNextStartedActivity();
		// The privacy policy item opens the policy URL with ACTION_VIEW rather than an activity of
		// this app.
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(activity.getString(com.lanlelin.cardgames.spinesolitaire.R.string.policy_url), next.getDataString());

		// the help icon: 96x96 at (4, 480 - 98); an UP without its DOWN is no click
		Touches.touch(activity, MotionEvent.ACTION_UP, 50, 430);
		assertNull(shadow.getNextStartedActivity());
		Touches.tap(activity, 50, 430);
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// A MENU key down alone is enough to open the settings.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Item 4, Quit, finishes the activity instead of starting one.
		tapItem(activity, 4);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerIsShownAndReloadedEveryRefreshPeriodOnTheMenu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		AdView banner = activity.findViewById(R.id.game_ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.isEnabled());
		assertEquals(1, banner.getRequestCount());

		// def_ads_refresh is in seconds; waiting one period plus 100 ms, e.g. 60 becomes 60100 ms,
		// must bring exactly one more request.
		int refresh = activity.getResources().getInteger(R.integer.def_ads_refresh);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(refresh * 1000L + 100));
		assertEquals(2, banner.getRequestCount());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
