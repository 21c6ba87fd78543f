/*
 * Helpers for theme attributes and text views. The attribute readers wrap one attribute id in a
 * single-entry TypedArray, read index 0, and recycle the array on each path once it is obtained.
 * obtainReferenceAttrs uses getReferenceResId to turn a style attribute into a style resource. The
 * fromDp and fromSp variants convert scaled units to pixels.
 */
package com.lanlelin.cardgames.engine.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public final class StyledUtils {
  /**
   * Returns the resource id that the theme attribute points to, or 0 when the array is null or the
   * theme has no value for it.
   */
  public static int getReferenceResId(Context context, int resId) {
    TypedArray a = context.obtainStyledAttributes(new int[] { resId });
    if (a == null) {
      return 0;
    }

    if (!a.hasValue(0)) {
      a.recycle();
      return 0;
    }

    int refId = a.getResourceId(0, 0);
    a.recycle();
    return refId;
  }

  /**
   * If the attribute references a resource, the dimension is loaded from that resource; otherwise
   * the attribute's own dimension is read, and defValue is used when it is absent.
   */
  public static float getReferenceDimension(Context context, int resId, float defValue) {
    TypedArray a = context.obtainStyledAttributes(new int[] { resId });
    if (a == null) {
      return defValue;
    }

    if (!a.hasValue(0)) {
      a.recycle();
      return defValue;
    }

    int refId = a.getResourceId(0, 0);

    float value = refId != 0
                      ? context.getResources().getDimension(refId)
                      : a.getDimension(0, defValue);
    a.recycle();
    return value;
  }

  /**
   * Returns null when the theme sets no style for styleAttr; otherwise the caller owns the
   * returned TypedArray and must recycle it.
   */
  public static TypedArray obtainReferenceAttrs(Context context, int styleAttr, int[] attrIds) {
    // Find the default style resource used
    int defStyleRes = getReferenceResId(context, styleAttr);
    if (defStyleRes == -1 || defStyleRes == 0) {
      return null;
    }

    return context.obtainStyledAttributes(defStyleRes, attrIds);
  }

  public static void setTextAppearanceWithoutColors(Context context, TextView textView, int textAppearanceRes) {
    // A zero resource id does nothing, and a null context falls back to the view's own context.
    if (textAppearanceRes == 0) return;
    if (context == null) {
      context = textView.getContext();
    }
    // Saved first because setTextAppearance overwrites colors. Restoring them and the paint flags
    // afterwards keeps only the size, typeface and style from the appearance.
    ColorStateList textColors = textView.getTextColors();
    ColorStateList textHintColors = textView.getHintTextColors();
    ColorStateList textLinkColors = textView.getLinkTextColors();
    int textFlags = textView.getPaintFlags();
    textView.setTextAppearance(context, textAppearanceRes); /* Includes colors */
    textView.setTextColor(textColors);
    textView.setHintTextColor(textHintColors);
    textView.setLinkTextColor(textLinkColors);
    textView.setPaintFlags(textFlags);
  }

  public static void copyTextAppearance(TextView fromTextView, TextView toTextView) {
    copyTextAppearance(fromTextView, toTextView, true);
  }

  public static void copyTextAppearance(TextView fromTextView, TextView toTextView, boolean includeSize) {
    toTextView.setTypeface(fromTextView.getTypeface());
    if (includeSize) {
      // getTextSize is in pixels, so the unit must be PX to reproduce the exact size.
      toTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fromTextView.getTextSize());
    }
    toTextView.setPaintFlags(fromTextView.getPaintFlags());
    toTextView.setTextColor(fromTextView.getTextColors());
    toTextView.setHintTextColor(fromTextView.getHintTextColors());
    toTextView.setLinkTextColor(fromTextView.getLinkTextColors());
  }

  /**
   * Truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp at density 1.5 gives 4 (4.5
   * cut).
   */
  public static int fromDp(Context context, int dpValue) {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                          dpValue,
                                          DisplayUtils.getDisplayMetrics(context));
  }
  
  public static float fromDp(Context context, float dpValue) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                          dpValue,
                                          DisplayUtils.getDisplayMetrics(context));
  }
  public static int fromSp(Context context, int spValue) {
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                                          spValue,
                                          DisplayUtils.getDisplayMetrics(context));
  }
  
  /**
   * Ignores context, scales by the given factor n and truncates: 10 with n of 1.5 gives 15.
   */
  public static int fromDp(Context context, float dpValue, float n) {
    return (int)(n*dpValue);
  }
  public static int fromSp(Context context, float spValue, float n) {
    return (int)(n*spValue);
  }
}
