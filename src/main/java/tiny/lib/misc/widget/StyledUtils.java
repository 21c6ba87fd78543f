package tiny.lib.misc.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

public class StyledUtils {

	/**
	 * Extract a resource id from the given theme attribute.
	 *
	 * @param context Context to use to access the theme.
	 * @param themeAttr Theme attribute for the requested resource.
	 * @return The resource id or 0 if the requested attribute was not defined in the theme.
	 */
	public static int getReferenceResId(@NotNull Context context, int themeAttr) {
		// The array holds one attribute, so index 0 always refers to themeAttr.
		TypedArray a = context.obtainStyledAttributes(new int[]{themeAttr});
		if (a == null)
			return 0;

		try {
			if (a.hasValue(0))
				return a.getResourceId(0, 0);
		} finally {
			// Recycling happens in finally, so it also runs after the early return inside try.
			a.recycle();
		}

		return 0;
	}

	/**
	 * Extract a dimension from the given theme attribute.
	 *
	 * If the attribute is defined as resource it will be fetched by the resource. See
	 * TypedArray#getDimension(int, float) for more information.
	 *
	 * @param context Context to use to access the theme.
	 * @param themeAttr Theme attribute for the requested resource.
	 * @param defaultValue If the attribute is not defined the default value will be returned.
	 * @return The defined resource dimension.
	 */
	public static float getReferenceDimension(@NotNull Context context, int themeAttr, float defaultValue) {
		TypedArray a = context.obtainStyledAttributes(new int[]{themeAttr});
		if (a == null)
			return defaultValue;

		try {
			if (a.hasValue(0)) {
				// A reference is resolved through Resources so that the referenced dimension is
				// used. Otherwise the inline value is read, with defaultValue as the fallback.
				int resource = a.getResourceId(0, 0);
				if (resource != 0)
					return context.getResources().getDimension(resource);
				else
					return a.getDimension(0, defaultValue);
			}
		} finally {
			a.recycle();
		}

		return defaultValue;
	}

	/**
	 * Get style attributes from a reference id.
	 *
	 * @param context Context to use to access the theme.
	 * @param themeAttr Theme Attribute for the requested attributes.
	 * @param styleAttrs Attributes of the style.
	 *
	 * @return TypedArray containing the style values or null if the attribute could not be fetched.
	 *         If the returned value is not null it MUST BE RECYCLED by the caller.
	 */
	@Nullable
	public static TypedArray obtainReferenceAttrs(@NotNull Context context, int themeAttr, @NotNull int[] styleAttrs) {
		int resId = getReferenceResId(context, themeAttr);
		// Both -1 and 0 mean no style was found. Only a resolved style produces an array, which
		// the caller then owns.
		if (resId == -1 || resId == 0)
			return null;

		return context.obtainStyledAttributes(resId, styleAttrs);
	}

	/**
	 * Set the text appearance from the given resource, but preserving the current text colors.
	 *
	 * @param context The context to use for the textAppearanceResId.
	 * @param textView The TextView to set the text appearance on.
	 * @param textAppearanceResId The resource id of the text appearance or 0.
	 */
	public static void setTextAppearanceWithoutColors(@Nullable Context context,
												@NotNull TextView textView, int textAppearanceResId) {

		if (textAppearanceResId == 0)
			return;

		if (context == null)
			context = textView.getContext();

		// Both color lists are captured first because setTextAppearance overwrites them with the
		// appearance's colors.
		ColorStateList colors = textView.getTextColors();
		ColorStateList hintColor = textView.getHintTextColors();

		textView.setTextAppearance(context, textAppearanceResId);

		textView.setTextColor(colors);
		textView.setHintTextColor(hintColor);
	}

	/**
	 * The result is truncated toward zero. For example, 3 dp at density 1.5 gives 4.5, which
	 * becomes 4.
	 */
	public static int fromDp(int value) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				ExFactory.getResources().getDisplayMetrics()));
	}
}
