package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A choice among fixed values (android:entries / android:entryValues), handed on to ListPreference.
 */
public class EnumPreference extends ListPreference {

	public EnumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
