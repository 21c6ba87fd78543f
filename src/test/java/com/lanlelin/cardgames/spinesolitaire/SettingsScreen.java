package com.lanlelin.cardgames.spinesolitaire;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the settings screen as a user does: taps rows of its list and of its list dialogs. */
public final class SettingsScreen {
	private SettingsScreen() {
	}

	public static SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(SettingsActivity a, Preference p) {
		ListAdapter adapter = a.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == p) {
				return i;
			}
		}
		fail("not shown: " + p.getTitle());
		return -1;
	}

	/** Taps the row of the preference. */
	public static void click(SettingsActivity a, Preference p) {
		int i = position(a, p);
		a.getListView().performItemClick(null, i, i);
		idle();
	}

	public static void click(SettingsActivity a, int keyId) {
		click(a, a.findPreference(a.getString(keyId)));
	}

	public static View row(SettingsActivity a, Preference p) {
		ListView list = a.getListView();
		return list.getAdapter().getView(position(a, p), null, list);
	}

	public static ListView dialogList() {
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	/** Picks a row of the list dialog that is showing. */
	public static void choose(int index) {
		dialogList().performItemClick(null, index, index);
		idle();
	}
}
