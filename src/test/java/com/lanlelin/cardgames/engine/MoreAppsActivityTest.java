/*
 * Reaches MoreAppsActivity from both menus by taps and checks its list: each row's name,
 * description and icon, and that tapping a row starts a view intent for a store link. The tap
 * helper clicks a list position and returns the data URI of the intent that click started.
 */
package com.lanlelin.cardgames.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelin.cardgames.spinesolitaire.GameActivity;
import com.lanlelin.cardgames.spinesolitaire.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	private static MoreAppsActivity openedBy(Intent intent) {
		assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
	}

	private static Uri tap(MoreAppsActivity apps, int position) {
		shadowOf(apps.getListView()).performItemClick(position);
		Intent started = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		return started.getData();
	}

	@Test
	public void otherGamesOfMainMenuListsAppsAndGameOpensItsStorePage() {
		// "Other games" is the middle one of the five menu items centred on the camera
		MoreAppsActivity apps = openedBy(HelpActivityTest.startedByTaps(MainActivity.class, 360, 240));
		ListView list = apps.getListView();
		// populateItems turns the adapter's rows into child views; without it getChildCount and
		// getChildAt have nothing to read.
		shadowOf(list).populateItems();

		// this game's own entry is in more_apps_hide_packages
		assertEquals(3, list.getChildCount());
		// The expected rows in adapter order: two games, then the row for the developer's store
		// page.
		String[][] rows = {
				{"Sample Game A", "A patience game with two decks."},
				{"Sample Game B", "A patience game built around a centre pile."},
				{"All games of the developer", "Opens the developer's page in the store."}};
		int[] icons = {R.drawable.more_apps_cg_kings, R.drawable.more_apps_cg_sultan, R.drawable.more_apps_market};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.app_descr)).getText().toString());
			ImageView icon = row.findViewById(R.id.app_icon);
			// Icons are compared by the resource id their drawable was created from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		assertEquals(Uri.parse("market://details?id=com.example.cardgames.samplea"), tap(apps, 0));
	}

	@Test
	public void otherGamesOfGameMenuMarketRowOpensDeveloperPage() {
		// the menu button (third on the left), then "Other games": third of the four 48 px items
		// centred on the camera, y 240.5 to 288.5
		MoreAppsActivity apps = openedBy(HelpActivityTest.startedByTaps(GameActivity.class, 48, 240, 360, 264));
		// Row 2, the last row, is the developer row: a market search by publisher, unlike the
		// details link of the game row at position 0.
		assertEquals(Uri.parse("market://search?q=pub:Example%20Developer"), tap(apps, 2));
	}
}
