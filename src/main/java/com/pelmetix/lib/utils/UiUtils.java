/*
 * Small view helpers: adding an icon button to a dialog's title row, showing or hiding the soft
 * keyboard, and formatting a measure spec for logs.
 */
package com.pelmetix.lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.ui.LPH;

public class UiUtils {
    /**
     * Appends a clickable icon to the LinearLayout holding the dialog's android.R.id.icon view and
     * returns it, or returns null if any step throws, e.g. when that view is absent or its parent
     * isn't a LinearLayout.
     */
    public static ImageView injectDialogButton(View dialog, int id, int icon) {
        try {
            Context context = dialog.getContext();
            View aicon = dialog.findViewById(android.R.id.icon);
            LinearLayout row = (LinearLayout)aicon.getParent();
            View lastb = row.getChildAt(row.getChildCount() - 1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lastb.getLayoutParams();
            // A last child that fills the row would leave no room, so it becomes a zero-width,
            // weight-1 child that shares space with the new icon.
            if (params.width == LPH.MP) {
                params.width = 0;
                params.weight = 1;
                lastb.setLayoutParams(params);
            }
            ImageView iv = new ImageView(context);
            iv.setId(id);
            iv.setClickable(true);
            iv.setFocusable(true);
            iv.setImageResource(icon);
            iv.setBackgroundResource(StyledUtils.getBackgroundSelectorResId(context));
            // 40 passed through StyledUtils.fromDp sets the minimum width and height; the icon
            // stays unscaled and centered.
            int size = StyledUtils.fromDp(40);
            iv.setMinimumWidth(size);
            iv.setMinimumHeight(size);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            row.addView(iv, LPH.frameWC().setGravity(Gravity.CENTER_VERTICAL).get());
            return iv;
        } catch (Exception ex) {
            L.w("injectButton failed", ex);
            return null;
        }
    }
    private static InputMethodManager getImm() {
        return (InputMethodManager) ExFactory.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    public static void hideImm(View view) {
        InputMethodManager imm = getImm();
        // Skips the request when no input method is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }
    public static void showImm(final View view) {
        final InputMethodManager imm = getImm();
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Renders a spec as mode:size, e.g. an AT_MOST spec of 300 gives "atmost:300"; any mode other
     * than UNSPECIFIED or AT_MOST is labeled exactly.
     */
    public static String ms2str(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);//UNSPECIFIED = 0, EXACTLY = 0x40000000, AT_MOST = 0x80000000
        return (mode == View.MeasureSpec.UNSPECIFIED ? "unspecific" : (mode == View.MeasureSpec.AT_MOST ? "atmost" : "exactly")) + ":" + View.MeasureSpec.getSize(measureSpec);
    }
}
