package com.pelmetix.lib.runtime;

import android.content.Context;

public class TelephonySystemService extends BaseSystemService {
    public boolean cancelMissedCallsNotification() {
        return getMethod("cancelMissedCallsNotification", null).callVoid();
    }
    /**
     * The alias is null, so each method is cached under its own name. The generic result is
     * unboxed to boolean.
     */
    public boolean handlePinMmi(String mmi) { return getMethod("handlePinMmi", null, String.class).callObject(mmi); }

    public String getServiceClassName() { return "com.android.internal.telephony.ITelephony"; }
    public String getServiceName() { return Context.TELEPHONY_SERVICE; }


}
