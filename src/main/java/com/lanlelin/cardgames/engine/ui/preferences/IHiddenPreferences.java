/*
 * Lets a group hand the preference tree walk its own child list by index.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import android.preference.Preference;

public interface IHiddenPreferences
{
    int getAllPreferenceCount();
    Preference getAllPreference(final int index);
}
