/*
 * A preference whose only behavior is on tap: it passes the current context, the fixed text
 * "Feedback Message" and null to L.triggerError. All three constructors route to init, whose body
 * is empty.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import tiny.lib.log.L;

public class DebugPreference extends Preference {
    public DebugPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public DebugPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DebugPreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
    }

    @Override
    protected void onClick()
    {
        L.triggerError(getContext(), "Feedback Message", null);
    }
}
