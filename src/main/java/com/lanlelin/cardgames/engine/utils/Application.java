/*
 * Static helpers that read the package name and label from a Context, build the app's Play store
 * web link, and open a store page through IntentUtils.
 */
package com.lanlelin.cardgames.engine.utils;

import android.app.Activity;
import android.content.Context;

import tiny.lib.misc.utils.IntentUtils;

/**
 * Static helpers about the running application (not android.app.Application).
 */
public final class Application {
	private Application() {
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getGooglePlayUrl(Context context) {
		return "https://play.google.com/store/apps/details?id=" + getPackageName(context);
	}

	public static CharSequence getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	/**
	 * A missing store app is logged by IntentUtils instead of throwing.
	 */
	public static void showMarketAppNC(Activity activity, String packageName) {
		IntentUtils.showMarketAppNC(activity, packageName);
	}
}
