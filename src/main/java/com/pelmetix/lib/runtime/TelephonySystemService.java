package com.pelmetix.lib.runtime;

import android.content.Context;

public class TelephonySystemService extends BaseSystemService {
    public boolean cancelMissedCallsNotification() {
        return getMethod("cancelMissedCallsNotification", null).callVoid();
    }
    /**
     * The alias is null, so each method is cached under its own name. The generic result is
     * unboxed to boolean, with null read as false.
     */
    public boolean handlePinMmi(String mmi) { Boolean result = getMethod("handlePinMmi", null, String.class).callObject(mmi); return result != null && result; }

    public String getServiceClassName() { return "com.android.internal.telephony.ITelephony"; }
    public String getServiceName() { return Context.TELEPHONY_SERVICE; }


}
