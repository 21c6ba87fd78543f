/*
 * Keeps the child lists behind ExPreferenceCategory: every added child is wrapped in a PrefWrapper
 * and stored in an all-children list, a visible list and a map from preference to wrapper. Counts
 * and indexed reads answer from the visible list, or report zero children while collapsed, and
 * each change is also passed on to the base group through IPreferenceGroupSuper. Visibility is
 * either a flag on the wrapper or, for IHidingPreference children, asked of the child itself.
 * Transactions batch flag changes and rebuild once at the end.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import com.pelmetix.lib.utils.Attrs;

import java.util.ArrayList;
import java.util.WeakHashMap;

import tiny.lib.misc.utils.StrUtils;

class ExPreferenceGroupHelper {
	private final WeakHashMap<Preference, PrefWrapper> mPrefMap = new WeakHashMap<Preference, PrefWrapper>();
	private final ArrayList<PrefWrapper> mAllPrefs = new ArrayList<PrefWrapper>();
	private final ArrayList<PrefWrapper> mVisiblePrefs = new ArrayList<PrefWrapper>();
	private final IPreferenceGroupSuper mOwnerMethods;
	private final Preference mOwner;
	/**
	 * Set once any IHidingPreference child is added; from then on getPreferenceCount rebuilds the
	 * visible list on each call, because such children report their own visibility.
	 */
	private boolean hasHidingPrefs = false;

	private static class PrefWrapper {
		public final Preference pref;
		public final IHidingPreference hPref;
		public final boolean isHiding;

		private boolean visible;

		public PrefWrapper(Preference pref) {
			this.pref = pref;
			// Only IHidingPreference children get hPref; for them isVisible ignores the stored
			// flag.
			hPref = (pref instanceof IHidingPreference) ? ((IHidingPreference) pref) : null;
			isHiding = hPref != null;
			visible = true;
		}

		public boolean isVisible() {
			if (!isHiding) {
				return visible;
			}
			return hPref.isVisible();
		}

		public boolean setVisible(boolean v) {
			boolean old = visible;
			this.visible = v;
			return old;
		}
	}

	public ExPreferenceGroupHelper(Context context, AttributeSet attrs,
			IPreferenceGroupSuper ownerMethods) {
		mOwnerMethods = ownerMethods;
		mOwner = (Preference) ownerMethods;

		if (attrs != null) {
			// Field initializers run before this body, so expanded starts true and is replaced
			// here by the attribute, which defaults to false; without attrs the group stays
			// expanded.
			expanded = Attrs.getBoolean(context, attrs, "http://schemas.android.com/apk/lib/com.pelmetix.lib", "expanded", false);
		}
	}

	/**
	 * True only while the base class handles onAttachedToActivity, so its walk over children reads
	 * the base list and reaches every child, hidden or collapsed.
	 */
	private boolean attaching = false;
	protected boolean expanded = true;

	public int getPreferenceCount() {
		if (attaching) {
			return mOwnerMethods.super_getPreferenceCount();
		}

		if (expanded) {
			if (hasHidingPrefs) { // rebuild visible prefs
				rebuildVisiblePrefs();
			}
			return mVisiblePrefs.size();
		}

		// A collapsed group reports no children, so nothing below its header is listed.
		return 0;
	}

	public void rebuildVisiblePrefs() {
		mVisiblePrefs.clear();
		for (PrefWrapper w : mAllPrefs) {
			if (w.isVisible()) {
				mVisiblePrefs.add(w);
			}
		}
	}

	public int getAllPreferenceCount() {
		return mAllPrefs.size();
	}

	public Preference getAllPreference(int index) {
		return mAllPrefs.get(index).pref;
	}

	public Preference getPreference(int index) {
		if (attaching) {
			return mOwnerMethods.super_getPreference(index);
		}
		// The index must come from the count above; while collapsed that count is zero and no
		// index is valid.
		return mVisiblePrefs.get(index).pref;
	}

	public void addItemFromInflater(Preference preference) {
		PrefWrapper w = new PrefWrapper(preference);

		mAllPrefs.add(w);
		mPrefMap.put(preference, w);

		if (w.isHiding) {
			hasHidingPrefs = true;
		}

		if (!(preference instanceof IHiddenPreferences)) {
			if (w.isVisible()) {
				mVisiblePrefs.add(w);
			}
		}

		mOwnerMethods.super_addItemFromInflater(preference);
	}

	public Preference findPreference(CharSequence key) {
		if (key == null) {
			return null;
		}

		String skey = key.toString();
		Preference res = null;

		for (PrefWrapper w : mAllPrefs) {
			Preference pref = w.pref;

			// Searches every child, hidden ones included, and descends into nested groups before
			// falling back to the base search.
			if (pref.hasKey() && StrUtils.equals(pref.getKey(), skey)) {
				res = pref;
				break;
			}

			if (!(pref instanceof PreferenceGroup)) {
				continue;
			}

			Preference p = ((PreferenceGroup) pref).findPreference(skey);
			if (p != null) {
				res = p;
				break;
			}
		}

		if (res == null) {
			res = mOwnerMethods.super_findPreference(key);
		}

		return res;
	}

	public void onAttachedToActivity() {
		try {
			attaching = true;
			mOwnerMethods.super_onAttachedToActivity();
		} finally {
			attaching = false;
		}
	}

	public boolean removePreference(Preference preference) {
		final PrefWrapper w = mPrefMap.get(preference);
		if (w != null) {
			mAllPrefs.remove(w);
			mVisiblePrefs.remove(w);
			mPrefMap.remove(preference);
		}
		return mOwnerMethods.super_removePreference(preference);
	}

	public void removeAll() {
		mAllPrefs.clear();
		mVisiblePrefs.clear();
		mPrefMap.clear();
		mOwnerMethods.super_removeAll();
	}

	/**
	 * Acts only while collapsed: each preference from PrefManagerHelper.watchPrefs that has no
	 * click or change listener gets the owner's, and existing listeners are kept.
	 */
	public void updateChildState() {
		if (expanded) {
			return;
		}

		Preference.OnPreferenceClickListener clickLis = mOwner.getOnPreferenceClickListener();
		Preference.OnPreferenceChangeListener changeLis = mOwner.getOnPreferenceChangeListener();

		for (Preference pref : PrefManagerHelper.watchPrefs(mOwner)) {
			if (clickLis != null) {
				if (pref.getOnPreferenceClickListener() == null) {
					pref.setOnPreferenceClickListener(clickLis);
				}
			}
			if (changeLis != null) {
				if (pref.getOnPreferenceChangeListener() == null) {
					pref.setOnPreferenceChangeListener(changeLis);
				}
			}
		}
	}

	public void setPreferenceVisibility(Preference pref, boolean visible) {
		PrefWrapper w = mPrefMap.get(pref);
		if (w == null) {
			return;
		}

		// setVisible returns the old flag; if it equals the new one nothing changed, so there is
		// no rebuild or notify.
		if (w.setVisible(visible) == visible) {
			return;
		}

		// With hiding children, getPreferenceCount rebuilds lazily. Otherwise hiding just removes
		// the wrapper, while showing rebuilds so the wrapper returns to its place; showing the
		// second of three children puts it back between the other two.
		if (!hasHidingPrefs) {
			if (!visible) {
				mVisiblePrefs.remove(w);
			} else {
				rebuildVisiblePrefs();
			}
		}

		mOwnerMethods.this_notifyHierarchyChanged();
	}

	/**
	 * Cleared by beginTrans and set by transSetPrefVis on a real change, so endTrans rebuilds and
	 * notifies once for the whole batch.
	 */
	private boolean mTransRebuildVisiblePrefs;

	void beginTrans() {
		mTransRebuildVisiblePrefs = false;
	}

	void transSetPrefVis(Preference pref, boolean visible) {
		PrefWrapper w = mPrefMap.get(pref);
		if (w == null) {
			return;
		}

		if (w.setVisible(visible) == visible) {
			return;
		}

		mTransRebuildVisiblePrefs = true;
	}

	void endTrans() {
		if (mTransRebuildVisiblePrefs) {
			rebuildVisiblePrefs();
			mOwnerMethods.this_notifyHierarchyChanged();
		}
	}

	public void reloadFromPrefs(SharedPreferences sharedPrefs) {
	}

}
