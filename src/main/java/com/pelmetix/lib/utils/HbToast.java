/*
 * Shows toasts from any thread by reposting the call to the UI thread, where each new toast
 * cancels the previous one so that only the latest stays on screen. The last toast is held weakly,
 * so a toast that has been collected is simply skipped. The integer overloads resolve string
 * resources through ExFactory.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import tiny.lib.misc.ExFactory;

public class HbToast {

	private static Reference<Toast> lastToast;

	private static Context getContext() {
		return ExFactory.getContext();
	}

	private static CharSequence getString(int id) {
		return ExFactory.getString(id);
	}

	/**
	 * Off the UI thread, the same call is posted to the UI thread and this invocation returns, so
	 * lastToast is only touched there.
	 */
	public static void showToast(final CharSequence message, final int length) {
		if (!ExFactory.isOnUiThread()) {
			ExFactory.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(message, length);
				}
			});
			return;
		}

		Toast toast = Toast.makeText(getContext(), message, length);
		final Toast last;
		if (null == lastToast)
			last = null;
		else
			last = lastToast.get();
		if (null != last)
			last.cancel();
		// Held weakly, so this static field does not keep a finished toast in memory.
		lastToast = new WeakReference<Toast>(toast);
		toast.show();
	}

	public static void showToast(CharSequence message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	public static void showToast(int stringId, int length) {
		showToast(getString(stringId), length);
	}

	public static void showToast(int id) {
		showToast(getString(id));
	}

}
