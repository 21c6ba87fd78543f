/*
 * Sets or clears the window hardware acceleration flag on an activity, doing nothing below
 * Honeycomb.
 */
package com.pelmetix.lib.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class HwUtils {

	public static void enableHwAccel(Activity act) {
		// The flag is only applied from Honeycomb on; older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	public static void disableHwAccel(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
}
