/*
 * Clicking the pref_send_debug preference on the settings screen must start CrashReportActivity;
 * the preference is found by its literal key, not by a string resource.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.log.ui.CrashReportActivity;

@RunWith(RobolectricTestRunner.class)
public class DebugPreferenceTest {

	@Test
	public void feedbackOpensTheReport() {
		SettingsActivity a = SettingsScreen.start();
		// Here click takes the Preference itself, not a key resource id.
		click(a, a.findPreference("pref_send_debug"));
		assertEquals(CrashReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
