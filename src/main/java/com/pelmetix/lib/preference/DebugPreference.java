/*
 * A preference whose only behavior is its click handler, which passes the preference's context and
 * the fixed text "Feedback Message" to L.triggerError.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import tiny.lib.log.L;

/**
 * Triggers a feedback error report when clicked
 * 
 */
public class DebugPreference extends Preference {

	public DebugPreference(Context context) {
		super(context);
		
		init(context, null, 0);
	}
	
	public DebugPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	public DebugPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	/**
	 * All three constructors call this, and it does nothing.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
	}
	
	@Override
	protected void onClick() {
		L.triggerError(getContext(), "Feedback Message");
	}
}
