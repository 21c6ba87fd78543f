/*
 * Exposes the base PreferenceGroup methods that an owner overrides, so ExPreferenceGroupHelper can
 * reach the original behaviour and notifyHierarchyChanged from outside the owner class.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

public interface IPreferenceGroupSuper {
	void super_onAttachedToActivity();

	public abstract void this_notifyHierarchyChanged();

	public abstract Preference super_getPreference(int index);

	public abstract int super_getPreferenceCount();

	public abstract void super_addItemFromInflater(Preference preference);

	public abstract Preference super_findPreference(CharSequence key);

	public abstract boolean super_removePreference(Preference preference);

	public abstract void super_removeAll();
}
