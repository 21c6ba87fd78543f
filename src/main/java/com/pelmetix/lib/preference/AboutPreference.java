/*
 * A preference that, when clicked, opens an about dialog. The dialog shows the app's full name, an
 * OK button and a button that opens the app's store page. The click handler only finds the hosting
 * activity through PrefManagerHelper and passes it, with the preference title, to the static
 * showAboutDialog, which other code can also call directly.
 */
package com.pelmetix.lib.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StrUtils;

public class AboutPreference extends Preference {

	/**
	 * Resource key for the rate button label; the static block registers "Rate app" as its default
	 * value with ResourceUtils before any dialog is built.
	 */
	private final static String STR_RATE_APP = "rate_app";

	static {
		ResourceUtils.putDefaultStringValue(STR_RATE_APP, "Rate app");
	}

	public AboutPreference(Context context) {
		super(context);
		init(context, null, 0);
	}

	public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
	}

	@Override
	protected void onClick() {
		PrefManagerHelper prefHelper = new PrefManagerHelper(getPreferenceManager());
		
		showAboutDialog(getTitle(), prefHelper.getActivity());
	}

	/**
	 * Shows the about dialog with the full app name and a button to rate the app.
	 * 
	 * @param title
	 * @param activityContext
	 */
	public static void showAboutDialog(CharSequence title, final Activity activityContext) {
		AlertDialog.Builder b = new AlertDialog.Builder(activityContext);
		final String rateAppStrValue = ResourceUtils.getCachedResString(STR_RATE_APP);

		b.setMessage(StrUtils.formatRawString("%app_name_full%", false, false)).
		setNeutralButton(android.R.string.ok, null).
		setPositiveButton(rateAppStrValue, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing for the package name reported by ExFactory, using the
				// dialog's activity as the context.
				IntentUtils.showMarketAppNC(activityContext, ExFactory.getPackageName());
			}
		});

		if (title != null)
			b.setTitle(title);
		b.create().show();
	}
}
