/*
 * Collects visibility changes for preferences and applies them together through
 * ExPreferenceGroupHelper, between beginTrans and endTrans.
 */
package com.pelmetix.lib.preference;

import android.preference.Preference;

import java.util.HashMap;
import java.util.Map;

public class PreferenceGroupTransaction {

    private final ExPreferenceGroupHelper helper;

    /**
     * A later setVisibility for the same preference overwrites the earlier one, and HashMap
     * iteration applies changes in no set order.
     */
    private HashMap<Preference, Boolean> visibilityChanges;


    PreferenceGroupTransaction(ExPreferenceGroupHelper helper) {
        this.helper = helper;
        visibilityChanges = new HashMap<Preference, Boolean>();
    }


    public PreferenceGroupTransaction setVisibility(Preference pref, boolean visibility) {
        visibilityChanges.put(pref, visibility);
        return this;
    }


    public void commit() {
        helper.beginTrans();
        for (Map.Entry<Preference, Boolean> e : visibilityChanges.entrySet()) {
            helper.transSetPrefVis(e.getKey(), e.getValue());
        }
        helper.endTrans();
        // Clearing after commit lets the same object collect a new batch.
        visibilityChanges.clear();
    }


    public void rollback() {
        visibilityChanges.clear();
    }
}
