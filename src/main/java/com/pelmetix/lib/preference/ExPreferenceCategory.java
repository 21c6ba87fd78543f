/*
 * Implements a preference category whose child list is managed by ExPreferenceGroupHelper, so
 * children can be hidden one by one and the whole group can report no children while collapsed.
 * List queries, adds, finds and removals are forwarded to the helper. The helper keeps its own
 * wrappers and then calls back through the super_ methods to update the list held by the base
 * PreferenceGroup. The base class still stores every child, while callers of getPreferenceCount
 * and getPreference see only the visible ones.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public class ExPreferenceCategory extends PreferenceCategory implements IReloadSupport,
		IHiddenPreferences, IPreferenceGroupSuper {

	/**
	 * Holds the full and visible child lists and the expanded flag; subclasses read and set its
	 * expanded field directly.
	 */
	protected final ExPreferenceGroupHelper exHelper;

	/**
	 * Returned by isEnabled, so the answer is the last value given to setEnabled, starting at
	 * true.
	 */
	private boolean isEnabled = true;

	public ExPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		exHelper = new ExPreferenceGroupHelper(context, attrs, this);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public int getPreferenceCount() {
		return exHelper.getPreferenceCount();
	}

	@Override
	public int getAllPreferenceCount() {
		return exHelper.getAllPreferenceCount();
	}

	@Override
	public Preference getAllPreference(int index) {
		return exHelper.getAllPreference(index);
	}

	@Override
	public Preference getPreference(int index) {
		return exHelper.getPreference(index);
	}

	@Override
	public void addItemFromInflater(Preference preference) {
		exHelper.addItemFromInflater(preference);
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return exHelper.findPreference(key);
	}

	@Override
	protected void onAttachedToActivity() {
		exHelper.onAttachedToActivity();
	}

	@Override
	public boolean removePreference(Preference preference) {
		return exHelper.removePreference(preference);
	}

	@Override
	public void removeAll() {
		exHelper.removeAll();
	}

	protected void updateChildState() {
		exHelper.updateChildState();
	}

	@Override
	public void reloadFromPrefs(SharedPreferences sharedPrefs) {
		exHelper.reloadFromPrefs(sharedPrefs);
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		isEnabled = enabled;
	}

	public void setPreferenceVisibility(Preference pref, boolean visible) {
		exHelper.setPreferenceVisibility(pref, visible);
	}

	/**
	 * Each transaction wraps this category's helper, so the visibility changes made through it
	 * update this category's lists.
	 */
	public PreferenceGroupTransaction beginTransaction() {
		return new PreferenceGroupTransaction(exHelper);
	}

	/**
	 * The super_ and this_ methods below let the helper reach the base class's own behaviour,
	 * which the overrides above would otherwise hide from it.
	 */
	@Override
	public void super_onAttachedToActivity() {
		super.onAttachedToActivity();
	}

	@Override
	public void this_notifyHierarchyChanged() {
		notifyHierarchyChanged();
	}

	@Override
	public Preference super_getPreference(int index) {
		return super.getPreference(index);
	}

	@Override
	public int super_getPreferenceCount() {
		return super.getPreferenceCount();
	}

	@Override
	public void super_addItemFromInflater(Preference preference) {
		super.addItemFromInflater(preference);
	}

	@Override
	public Preference super_findPreference(CharSequence key) {
		return super.findPreference(key);
	}

	@Override
	public boolean super_removePreference(Preference preference) {
		return super.removePreference(preference);
	}

	@Override
	public void super_removeAll() {
		super.removeAll();
	}
}
