/*
 * A preference that, when clicked, asks IntentUtils to show the market page for this app's own
 * package, using the hosting activity.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import tiny.lib.misc.utils.IntentUtils;

/**
 * 打开一个页面对程序进行评分的Preference
 */
public class RatePreference extends Preference {

    public RatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public RatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RatePreference(Context context) {
        super(context);
    }


    @Override
    protected void onClick() {
        // A new helper is built on each click, so a null preference manager throws
        // NullPointerException here.
        IntentUtils.showMarketAppNC(new PrefManagerHelper(getPreferenceManager()).getActivity(), getContext().getPackageName());
    }
}
