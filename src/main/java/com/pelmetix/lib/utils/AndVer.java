/*
 * Exposes boolean flags for the running Android API level. Each flag is computed once, at class
 * load, from Build.VERSION.SDK_INT. Several naming families overlap: names ending in _plus and the
 * apiN flags test for a level at or above a release, bare codenames test for equality, and the
 * eqNN, geNN and leNN flags are keyed by the release number. For example, on API 16 JB1, eq41,
 * ge41 and le41 are true, while le40, api17 and JB2_plus are false.
 */
package com.pelmetix.lib.utils;

import android.os.Build;

public final class AndVer {
    /**
     * Every other flag is derived from this value, so none of them can change while the process
     * runs.
     */
    public static final int API = Build.VERSION.SDK_INT;

    /**
     * EC_plus and ge21 both compare against ECLAIR (5), while eq21 and le21 use ECLAIR_MR1 (7).
     */
    public static final boolean EC_plus = API >= Build.VERSION_CODES.ECLAIR;
    public static final boolean EC = API == Build.VERSION_CODES.ECLAIR;

    public static final boolean eq21 = API == Build.VERSION_CODES.ECLAIR_MR1; // 7
    public static final boolean ge21 = API >= Build.VERSION_CODES.ECLAIR;
    public static final boolean le21 = API <= Build.VERSION_CODES.ECLAIR_MR1;

    public static final boolean FR_plus = API >= Build.VERSION_CODES.FROYO;
    public static final boolean FR = API == Build.VERSION_CODES.FROYO;

    public static final boolean eq22 = API == Build.VERSION_CODES.FROYO; // 8
    public static final boolean ge22 = API >= Build.VERSION_CODES.FROYO;
    public static final boolean le22 = API <= Build.VERSION_CODES.FROYO;

    public static final boolean GB_plus = API >= Build.VERSION_CODES.GINGERBREAD;
    /**
     * GB covers both Gingerbread levels, 9 and 10, so it matches eq23.
     */
    public static final boolean GB = (API == Build.VERSION_CODES.GINGERBREAD) ||
            (API == Build.VERSION_CODES.GINGERBREAD_MR1);

    public static final boolean eq23 = (API == Build.VERSION_CODES.GINGERBREAD) ||
            (API == Build.VERSION_CODES.GINGERBREAD_MR1); // 9-10
    public static final boolean ge23 = API >= Build.VERSION_CODES.GINGERBREAD;
    /**
     * le23 is bounded by GINGERBREAD_MR1, so it is true on 10 and on every level below it.
     */
    public static final boolean le23 = API <= Build.VERSION_CODES.GINGERBREAD_MR1;

    public static final boolean HC_plus = API >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean HC = API == Build.VERSION_CODES.HONEYCOMB;
    /**
     * HC1 and HC2 are exact matches on 12 and 13, while HC matches only 11.
     */
    public static final boolean HC1 = API == Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean HC2 = API == Build.VERSION_CODES.HONEYCOMB_MR2;

    public static final boolean eq30 = API == Build.VERSION_CODES.HONEYCOMB; // 11
    public static final boolean ge30 = API >= Build.VERSION_CODES.HONEYCOMB;
    /**
     * le30 is true on 11 and below, so it is false on 12, where le31 is still true.
     */
    public static final boolean le30 = API <= Build.VERSION_CODES.HONEYCOMB;

    public static final boolean eq31 = API == Build.VERSION_CODES.HONEYCOMB_MR1; // 12
    public static final boolean ge31 = API >= Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean le31 = API <= Build.VERSION_CODES.HONEYCOMB_MR1;

    public static final boolean eq32 = API == Build.VERSION_CODES.HONEYCOMB_MR2; // 13
    public static final boolean ge32 = API >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean le32 = API <= Build.VERSION_CODES.HONEYCOMB_MR2;

    public static final boolean ICS_plus = API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean ICS0 = API == Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * ICS matches only 15, and ICS0 covers 14; eq40 is true for both.
     */
    public static final boolean ICS = API == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1; // 15

    public static final boolean eq40 = (API == Build.VERSION_CODES.ICE_CREAM_SANDWICH) ||
            (API == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1); // 14-15
    public static final boolean ge40 = API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * le40 ends at ICE_CREAM_SANDWICH_MR1, so it is true through 15 and false from 16.
     */
    public static final boolean le40 = API <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    public static final boolean JB1_plus = API >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean JB1 = API == Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean eq41 = API == Build.VERSION_CODES.JELLY_BEAN; // 16
    public static final boolean ge41 = API >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean le41 = API <= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean JB2_plus = API >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean JB2 = API == Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean eq42 = API == Build.VERSION_CODES.JELLY_BEAN_MR1; // 17
    public static final boolean ge42 = API >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean le42 = API <= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean JB3_plus = API >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean JB3 = API == Build.VERSION_CODES.JELLY_BEAN_MR2;

    public static final boolean eq43 = API == Build.VERSION_CODES.JELLY_BEAN_MR2; // 18
    public static final boolean ge43 = API >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean le43 = API <= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Each apiN flag is true when the device level is N or higher; api9 equals ge23 and GB_plus.
     */
    public static final boolean api9 = API >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean api10 = API >= Build.VERSION_CODES.GINGERBREAD_MR1;
    public static final boolean api11 = API >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean api12 = API >= Build.VERSION_CODES.HONEYCOMB_MR1;
    public static final boolean api13 = API >= Build.VERSION_CODES.HONEYCOMB_MR2;
    public static final boolean api14 = API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean api15 = API >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    public static final boolean api16 = API >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean api17 = API >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * FgServiceEmulator.isRequired returns this flag, so it is true on levels 18 and above.
     */
    public static final boolean api18 = API >= Build.VERSION_CODES.JELLY_BEAN_MR2;
}
