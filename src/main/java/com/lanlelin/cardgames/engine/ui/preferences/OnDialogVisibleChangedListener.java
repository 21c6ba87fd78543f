package com.lanlelin.cardgames.engine.ui.preferences;

import android.preference.Preference;

/**
 * When the hosting activity implements this, PrefManagerHelper forwards each dialog's show and
 * hide to it.
 */
public interface OnDialogVisibleChangedListener
{
    void OnDialogVisibleChanged(Preference pref, boolean visible);
}
