/*
 * Opens the card back preference's dialog and checks its custom rows: three entries, the first
 * checked, and each row with a label and an image. Choosing the second row stores its value, and
 * the matching background asset must exist.
 */
package com.lanlelin.cardgames.engine.ui;

import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.choose;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.click;
import static com.lanlelin.cardgames.spinesolitaire.SettingsScreen.dialogList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.engine.utils.Config;
import com.lanlelin.cardgames.spinesolitaire.SettingsActivity;
import com.lanlelin.cardgames.spinesolitaire.SettingsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageListPreferenceTest {

	@Test
	public void cardBackListShowsImagesAndStoresTheChoice() throws Exception {
		SettingsActivity a = SettingsScreen.start();
		click(a, R.string.pref_backstyle_key);
		ListView list = dialogList();
		assertEquals(3, list.getAdapter().getCount());
		// getView with no view to reuse builds each row fresh from the adapter.
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertTrue(((CheckedTextView) first.findViewById(R.id.check)).isChecked());
		assertEquals("Red", ((CheckedTextView) second.findViewById(R.id.check)).getText().toString());
		assertNotNull(((ImageView) second.findViewById(R.id.image)).getDrawable());

		choose(1);
		String back = Config.get().getString(R.string.pref_backstyle_key, R.string.pref_backstyle_def);
		// Row index 1 stores "2", so entry values are not row indices; the same value names the
		// gfx/bg asset opened below.
		assertEquals("2", back);
		a.getAssets().open("gfx/bg" + back + ".png").close();
	}
}
