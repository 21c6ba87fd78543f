package com.lanlelin.cardgames.engine.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {

  public static DisplayMetrics getDisplayMetrics(Context context) {
    return context.getResources().getDisplayMetrics();
  }

  /**
   * Get the standard Android way of determining the display size. Note: This value does not
   * represent the actual physical size.
   *
   * @param context The parent context.
   * @param size Optional Point to use instead of creating a new one.
   * @return The populated point.
   */
  public static Point getDisplaySize(Context context, Point size) {
    // A passed Point is filled in place and returned, so callers can reuse one.
    if (size == null) size = new Point();
    Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    size.set(d.getWidth(), d.getHeight());
    return size;
  }

  public static int getDisplayWidth(Context context) {
    Point size = new Point();
    getDisplaySize(context, size);
    return size.x;
  }

  public static int getDisplayHeight(Context context) {
    Point size = new Point();
    getDisplaySize(context, size);
    return size.y;
  }

  /**
   * Divides pixels by density and truncates, e.g. 1080 px at density 3.0 gives 360 dp. The passed
   * Point ends up holding dp, not px.
   */
  public static Point getDisplaySizeDp(Context context, Point size) {
    size = getDisplaySize(context, size);
    float r = context.getResources().getDisplayMetrics().density;
    size.set((int)(size.x / r), (int)(size.y / r));
    return size;
  }

  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }
}
