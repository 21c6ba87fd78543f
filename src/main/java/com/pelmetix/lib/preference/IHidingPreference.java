/*
 * A child that decides its own visibility; ExPreferenceGroupHelper asks it directly.
 */
package com.pelmetix.lib.preference;

public interface IHidingPreference {
  public abstract boolean isVisible();
}
