/*
 * Lets a preference refresh its state from a SharedPreferences instance.
 */
package com.pelmetix.lib.preference;

import android.content.SharedPreferences;

public interface IReloadSupport {
  public abstract void reloadFromPrefs(SharedPreferences sharedPrefs);
}
