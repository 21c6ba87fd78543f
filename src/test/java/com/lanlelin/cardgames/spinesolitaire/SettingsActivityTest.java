package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.engine.utils.Config;
import com.pelmetix.widgets.preference.ColorPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tiny.lib.log.ui.CrashReportActivity;

/**
 * The settings screen as a user reaches it; values are read back the way the game reads them
 * (Config with the engine R ids).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.lanlelin.cardgames.spinesolitaire";

	private static SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the preference in the screen's list. */
	private static void click(SettingsActivity a, Preference p) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == p) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("not shown: " + p.getTitle());
	}

	private static void click(SettingsActivity a, int keyId) {
		click(a, a.findPreference(a.getString(keyId)));
	}

	/** Picks a row of the list dialog that is showing. */
	private static void choose(int index) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(null, index, index);
		idle();
	}

	private static View rowOf(SettingsActivity a, Preference p) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("not shown: " + p.getKey());
	}

	@Test
	public void eachPreferenceIsStoredUnderTheKeyAndTypeTheGameReads() throws Exception {
		Config c = Config.get();
		// Nothing stored yet: the list preference's integer default is read through the string form.
		assertEquals(0, c.getInt(R.string.pref_backgradienttype_key, R.integer.pref_backgradienttype_def));
		SettingsActivity a = start();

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
		assertEquals(1, c.getInt(R.string.pref_backgradienttype_key, R.integer.pref_backgradienttype_def));
		click(a, R.string.pref_backgradient_key);
		assertFalse(c.getBoolean(R.string.pref_backgradient_key, R.bool.pref_backgradient_def));
		// The gradient settings depend on the gradient being on.
		assertFalse(a.findPreference(a.getString(R.string.pref_start_color_key)).isEnabled());

		click(a, com.lanlelin.cardgames.spinesolitaire.R.string.pref_complexity_key);
		choose(1);
		assertEquals("1", c.getString(com.lanlelin.cardgames.spinesolitaire.R.string.pref_complexity_key,
				com.lanlelin.cardgames.spinesolitaire.R.string.pref_complexity_def));
	}

	@Test
	public void colourPickerStoresThePickedColourWithoutAlpha() {
		SettingsActivity a = start();
		click(a, R.string.pref_start_color_key);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.color_hsv_alpha).getVisibility());

		((EditText) d.findViewById(R.id.color_hex)).setText("80123456");
		d.findViewById(R.id.tap_to_select).performClick();
		idle();

		assertFalse(d.isShowing());
		int color = Config.get().getColor(R.string.pref_start_color_key, R.color.pref_start_color_def);
		assertEquals(0xFF123456, color);
		assertEquals("123456", ColorPickerPreference.convertToARGB(false, color));
	}

	@Test
	public void cardBackListShowsImagesAndStoresTheChoice() throws Exception {
		SettingsActivity a = start();
		click(a, R.string.pref_backstyle_key);
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertTrue(((CheckedTextView) first.findViewById(R.id.check)).isChecked());
		assertEquals("Red", ((CheckedTextView) second.findViewById(R.id.check)).getText().toString());
		assertNotNull(((ImageView) second.findViewById(R.id.image)).getDrawable());

		choose(1);
		String back = Config.get().getString(R.string.pref_backstyle_key, R.string.pref_backstyle_def);
		assertEquals("2", back);
		a.getAssets().open("gfx/bg" + back + ".png").close();
	}

	@Test
	public void actionRowOpensStoreSocialPagesAndShare() {
		SettingsActivity a = start();
		ViewGroup icons = (ViewGroup) rowOf(a, a.findPreference(a.getString(R.string.cfg_prefs_actions)))
				.findViewById(android.R.id.widget_frame);
		assertEquals(4, icons.getChildCount());

		icons.getChildAt(0).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + a.getPackageName(), rate.getDataString());

		icons.getChildAt(1).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		icons.getChildAt(2).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("http://twitter.com/"));

		icons.getChildAt(3).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(PLAY_URL, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheNameWithOkAndRateAndFeedbackOpensTheReport() {
		SettingsActivity a = start();
		click(a, a.findPreference("pref_about"));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Spine Solitaire", shadowOf(about).getMessage().toString());
		assertEquals(a.getString(android.R.string.ok), about.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

		click(a, a.findPreference("pref_send_debug"));
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
	}
}
