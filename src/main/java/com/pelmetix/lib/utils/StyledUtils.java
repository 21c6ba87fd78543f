package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

public final class StyledUtils {
	/**
	 * @param findAttr resource id of attribute reference (e.g android.R.attr.?) or 0
	 */
	public static int getReferenceResId(Context ctx, int findAttr) {
		// One-attribute array, so index 0 is the requested attribute.
		TypedArray ta = ctx.obtainStyledAttributes(new int[] {findAttr});
		if (ta == null)
			return 0;
		// Recycled on every exit path, because TypedArray instances are pooled.
		if (!ta.hasValue(0)) {
			ta.recycle();
			return 0;
		}
		
		// Index 0 of the one-element array; 0 is returned when the attribute is not a resource
		// reference.
		int val = ta.getResourceId(0, 0);
		ta.recycle();
		return val;
	}
	public static float getReferenceDimension(Context ctx, int findAttr, float defValue) {
		TypedArray ta = ctx.obtainStyledAttributes(new int[] {findAttr});
		if (ta == null)
			return defValue;
		if (!ta.hasValue(0)) {
			ta.recycle();
			return defValue;
		}
		
		int ref = ta.getResourceId(0, 0);
		float dimension;
		// A reference is resolved through resources. Otherwise the attribute holds a dimension
		// directly.
		if (ref != 0)
			dimension = ctx.getResources().getDimension(ref);
		else
			dimension = ta.getDimension(0, defValue);
		ta.recycle();
		return dimension;
	}
	/**
	 * @param findAttr resource id of attribute reference (e.g android.R.attr.?) which references to style resource
	 * @param attrs values inside style entry. e.g R.styleable.xxx
	 */
	public static TypedArray obtainReferenceAttrs(Context ctx, int findAttr, int[] attrs) {
		int refId = getReferenceResId(ctx, findAttr);
		// 0 means the attribute is unset or is not a reference.
		if (refId == -1 || refId == 0)
			return null;
		// The caller must recycle the returned TypedArray.
		return ctx.obtainStyledAttributes(refId, attrs);
	}
	
	
	/**
	 * Sets a text appearance on the view while keeping its current text, hint and link colors
	 * and paint flags.
	 * @param ctx context for textAppearance; the view's context is used when null
	 */
	public static void setTextAppearanceWithoutColors(Context ctx, TextView tv, int appearance) {
		if (appearance == 0)
			return;
		
		if (ctx == null)
			ctx = tv.getContext();

		// Captured before setTextAppearance, which can overwrite colors and paint flags, and
		// restored afterwards.
		ColorStateList current = tv.getTextColors();
		ColorStateList hint = tv.getHintTextColors();
		ColorStateList link = tv.getLinkTextColors();
		int paintFlags = tv.getPaintFlags();
		
		tv.setTextAppearance(ctx, appearance);
		
		tv.setTextColor(current);
		tv.setHintTextColor(hint);
		tv.setLinkTextColor(link);
		
		tv.setPaintFlags(paintFlags);
	}
	
	/**
	 * Copies typeface, text size, paint flags{@link TextView#setPaintFlags(int)} and colors.
	 */
	public static void copyTextAppearance(TextView source, TextView target) {
		copyTextAppearance(source, target, true);
	}
	/**
	 * Copies typeface, paint flags{@link TextView#setPaintFlags(int)}, colors and optionally text size.
	 * @param copySize allow copy text size or not.
	 */
	public static void copyTextAppearance(TextView source, TextView target, boolean copySize) {
		target.setTypeface(source.getTypeface());
		if (copySize)
			target.setTextSize(TypedValue.COMPLEX_UNIT_PX, source.getTextSize());
		target.setPaintFlags(source.getPaintFlags());
		target.setTextColor(source.getTextColors());
		target.setHintTextColor(source.getHintTextColors());
		target.setLinkTextColor(source.getLinkTextColors());
	}

	public static int fromDp(int dp) {
		// The cast truncates, e.g. 3dp at density 1.5 is 4.5 and becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DisplayUtils.getDisplayMetrics());
	}
	public static float fromDp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DisplayUtils.getDisplayMetrics());
	}
	public static int fromSp(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, DisplayUtils.getDisplayMetrics());
	}
	/**
	 * Converts dp to pixels using the given density instead of the display metrics.
	 */
	public static int fromDp(float dp, float density) {
		// Same truncation, e.g. 3 * 1.5 = 4.5 gives 4.
		return (int) (dp * density);
	}
	/**
	 * Converts sp to pixels using the given density instead of the display metrics.
	 */
	public static int fromSp(float sp, float density) {
		// The given density is used as is, with no font scaling applied.
		return (int) (sp * density);
	}
	public static int getBackgroundSelectorResId(Context ctx) {
		// The selectableItemBackground attribute only exists from API 11.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return android.R.drawable.list_selector_background;
		return getReferenceResId(ctx, android.R.attr.selectableItemBackground);
	}
}
