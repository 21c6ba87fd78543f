/*
 * Checks the settings screen in Robolectric. It checks the action row's four icons by the intents
 * they start, and the About dialog by its message, its buttons and the store page its positive
 * button opens.
 */
package com.lanlelin.cardgames.spinesolitaire;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanlelin.cardgames.engine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void actionRowOpensStoreSocialPagesAndShare() {
		SettingsActivity a = SettingsScreen.start();
		// The icons sit in the widget frame of the actions preference's row, found through that
		// preference's key.
		ViewGroup icons = (ViewGroup) SettingsScreen.row(a, a.findPreference(a.getString(R.string.cfg_prefs_actions)))
				.findViewById(android.R.id.widget_frame);
		assertEquals(4, icons.getChildCount());

		// The first icon opens the app's store page with ACTION_VIEW on a store URI built from the
		// package name.
		icons.getChildAt(0).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

		icons.getChildAt(1).performClick();
		// The two social icons are checked only by the start of their page addresses.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		icons.getChildAt(2).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://twitter.com/"));

		// Share sends plain text holding the web store link for this package.
		icons.getChildAt(3).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheNameWithOkAndRate() {
		SettingsActivity a = SettingsScreen.start();
		// The About preference opens an AlertDialog. Its message is the app name and its neutral
		// button reads OK.
		click(a, a.findPreference("pref_about"));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Spine Solitaire", shadowOf(about).getMessage().toString());
		assertEquals(a.getString(android.R.string.ok), about.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The positive button opens the same store page as the first action icon.
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
	}
}
