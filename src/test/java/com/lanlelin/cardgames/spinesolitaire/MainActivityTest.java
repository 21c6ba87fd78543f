/*
 * Checks that MainActivity writes its card-style and background-gradient defaults on the first
 * start only.
 */
package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.lanlelin.cardgames.engine.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The first start writes the card face and gradient defaults; a later start keeps the user's choice. */
	@Test
	public void onlyTheFirstStartWritesTheDefaults() {
		// The first setup stores front style "1" and two gradient colours.
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences prefs = Config.get().getPrefs();
		assertEquals("1", prefs.getString(Config.get().getKey(R.string.pref_frontstyle_key), null));
		assertEquals(Color.rgb(238, 229, 188), prefs.getInt(Config.get().getKey(R.string.pref_start_color_key), 0));
		assertEquals(Color.rgb(224, 202, 155), prefs.getInt(Config.get().getKey(R.string.pref_end_color_key), 0));

		// The user's choice is stored, and a second setup must leave it as it is rather than write
		// the default again.
		Config.get().putString(R.string.pref_frontstyle_key, "2");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("2", prefs.getString(Config.get().getKey(R.string.pref_frontstyle_key), null));
	}
}
