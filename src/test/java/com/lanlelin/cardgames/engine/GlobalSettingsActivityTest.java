package com.lanlelin.cardgames.engine;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.choose;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each setting lands under the key and type that the game reads (Config with the engine R ids, as
 * GlobalGameActivity and Game read them). Config keeps the first app's context, so one test here.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsActivityTest {

	@Test
	public void eachPreferenceIsStoredUnderTheKeyAndTypeTheGameReads() throws Exception {
		Config c = Config.get();
		// Nothing stored yet: the list preference's integer default is read through the string form.
		assertEquals(0, c.getIntFromString(R.string.pref_backgradienttype_key, R.integer.pref_backgradienttype_def));
		SettingsActivity a = SettingsScreen.start();

		click(a, R.string.pref_back_key);
		assertTrue(c.getBoolean(R.string.pref_back_key, R.bool.pref_back_def));
		click(a, R.string.pref_animation_key);
		assertFalse(c.getBoolean(R.string.pref_animation_key, R.bool.pref_animation_def));
		click(a, R.string.pref_sound_key);
		assertFalse(c.getBoolean(R.string.pref_sound_key, R.bool.pref_sound_def));

		click(a, R.string.pref_frontstyle_key);
		choose(2);
		String front = c.getString(R.string.pref_frontstyle_key, R.string.pref_frontstyle_def);
		assertEquals("2", front);
		a.getAssets().open("gfx/carddeck_tiled" + front + ".png").close();

		click(a, R.string.pref_backgradienttype_key);
		choose(1);
		assertEquals(1, c.getIntFromString(R.string.pref_backgradienttype_key, R.integer.pref_backgradienttype_def));
		click(a, R.string.pref_backgradient_key);
		assertFalse(c.getBoolean(R.string.pref_backgradient_key, R.bool.pref_backgradient_def));
		// The gradient type and colours depend on the gradient being on.
		assertFalse(a.findPreference(a.getString(R.string.pref_start_color_key)).isEnabled());

		int complexityKey = com.lanlelin.cardgames.spinesolitaire.R.string.pref_complexity_key;
		click(a, complexityKey);
		choose(1);
		assertEquals("1", c.getString(complexityKey, com.lanlelin.cardgames.spinesolitaire.R.string.pref_complexity_def));
	}
}
