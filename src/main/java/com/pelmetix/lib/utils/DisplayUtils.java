/*
 * Reports screen metrics, size and orientation through the resources, window service and context
 * that ExFactory supplies; only one isLandscape overload takes a Context. getDisplaySize does the
 * core work, and the width, height and dp helpers each call it and read the Point it fills.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import tiny.lib.misc.ExFactory;

public final class DisplayUtils {

    /*
     * -----------------------------------
     *
     *       DISPLAY BOUNDS STUFF
     *
     * -----------------------------------
     */
    public static DisplayMetrics getDisplayMetrics() {
        return ExFactory.getResources().getDisplayMetrics();
    }

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Point out) {
        if( out == null )
            out = new Point();

        final Display d = ((WindowManager) ExFactory.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Uses Display.getSize from API 13 on, and the deprecated getWidth/getHeight pair on older
        // releases.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
            d.getSize(out);
        else
            out.set(d.getWidth(), d.getHeight());

        return out;
    }

    public static int getDisplayWidth() {
        final Point size = new Point();

        getDisplaySize(size);

        return size.x;
    }

    public static int getDisplayHeight() {
        final Point size = new Point();

        getDisplaySize(size);

        return size.y;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape() {
        return isLandscape(ExFactory.getContext());
    }

    /**
     * Returns display size in <b>dp</b> units
     */
    public static Point getDisplaySizeDp(Point out) {
        out = getDisplaySize(out);
        final float density = ExFactory.getResources().getDisplayMetrics().density;

        // Divides pixels by density and truncates; for example, 1080x1920 at density 3.0 gives
        // 360x640, and 720 at density 1.5 gives 480.
        out.set((int) (out.x / density), (int) (out.y / density));

        return out;
    }

}
