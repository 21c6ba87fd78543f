/*
 * Lets a caller reach every child by index, hidden ones included.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

public interface IHiddenPreferences {
  public abstract int getAllPreferenceCount();

  public abstract Preference getAllPreference(int index);
}
