/*
 * A preference that opens an about dialog when tapped. The dialog shows the application name, an
 * OK button that only closes it, and a rate button that opens the app's market page. onClick finds
 * the hosting activity through PrefManagerHelper. showAboutDialog is static, so any Activity can
 * show the same dialog without this preference.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;

import com.lanlelin.cardgames.engine.R;
import com.lanlelin.cardgames.engine.utils.Application;

public class AboutPreference extends Preference {
    private static final String STR_RATE_APP = "rate_app";

    public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public AboutPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AboutPreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * The body is empty, so every constructor does no setup beyond Preference's own.
     */
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
    }

    @Override
    protected void onClick()
    {
        // A new helper is constructed rather than fetched with get, which replaces any cached
        // helper for this manager.
        final PrefManagerHelper prefManagerHelper = new PrefManagerHelper(getPreferenceManager());
        final Activity activity = prefManagerHelper.getActivity();
        final CharSequence title = getTitle();

        showAboutDialog(title, activity);
    }

    public static void showAboutDialog(final CharSequence title, final Activity activityContext)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        final Resources resources = activityContext.getResources();
        final String rateAppText = resources.getString(R.string.rate_app);

        // A null listener on the neutral button means OK just dismisses the dialog.
        builder.setMessage(Application.getApplicationName(activityContext))
               .setNeutralButton(android.R.string.ok, null)
               .setPositiveButton(rateAppText, new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          final Activity activity = activityContext;
                                          // Passes this app's own package name, so the market page
                                          // opened is this app's.
                                          Application.showMarketAppNC(activity, Application.getPackageName(activity));
                                      }
                                  }
                                 );

        // Without a title the dialog is built with just the message and buttons.
        if (title != null) {
            builder.setTitle(title);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
