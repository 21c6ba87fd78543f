/*
 * Opens the end-colour preference from the settings screen, types an eight-digit hex colour that
 * carries alpha 0x80, confirms it, and checks that the stored colour has full alpha. For this
 * preference the dialog's alpha control is hidden, and typing in the hex field redraws the
 * saturation/value square.
 */
package com.pelmetix.widgets.preference;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerPreferenceTest {

	@Test
	public void pickedColourIsStoredWithoutAlpha() {
		SettingsActivity a = SettingsScreen.start();
		click(a, R.string.pref_end_color_key);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.color_hsv_alpha).getVisibility());

		// a typed colour redraws the saturation/value square in its hue
		View square = d.findViewById(R.id.color_hsv_value);
		// The invalidation flag is cleared first, so the next assertion only sees a redraw caused
		// by setText.
		shadowOf(square).clearWasInvalidated();
		((EditText) d.findViewById(R.id.color_hex)).setText("80123456");
		assertTrue(shadowOf(square).wasInvalidated());
		d.findViewById(R.id.tap_to_select).performClick();
		idle();

		assertFalse(d.isShowing());
		// Typed 0x80123456 comes back as 0xFF123456: the 80 alpha byte is replaced by FF.
		// convertToARGB with false then gives only the six RGB digits, 123456.
		int color = Config.get().getColor(R.string.pref_end_color_key, R.color.pref_end_color_def);
		assertEquals(0xFF123456, color);
		assertEquals("123456", ColorPickerPreference.convertToARGB(false, color));
	}
}
