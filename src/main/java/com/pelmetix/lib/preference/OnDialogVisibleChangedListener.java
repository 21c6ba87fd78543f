/*
 * Callback told when a preference's dialog is shown or hidden.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

public interface OnDialogVisibleChangedListener {
    public void OnDialogVisibleChanged(Preference preference, boolean visible);
}
