/*
 * Holds an ARGB color as an int preference and edits it in a dialog with alpha, hue and
 * saturation/value pickers plus a hex text field. mColor is the committed, persisted value, while
 * mNewColor is the working value. Every picker and text edit goes through setNewColor, which
 * refreshes each view except the one that caused the change. mNewColor is copied to mColor,
 * persisted and announced only on a positive dialog close, or when dismiss is called from the
 * tap-to-select view. With the alpha slider disabled, fixAlpha forces every value opaque and the
 * hex field shows six digits instead of eight.
 */
package com.pelmetix.widgets.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmetix.lib.preference.IReloadSupport;
import com.pelmetix.lib.preference.PrefManagerHelper;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.widgets.R;
import com.pelmetix.widgets.preference.widgets.HsvAlphaSelectorView;
import com.pelmetix.widgets.preference.widgets.HsvColorValueView;
import com.pelmetix.widgets.preference.widgets.HsvHueSelectorView;

import tiny.lib.misc.ExFactory;

/**
 * Provides a preference for selecting a custom color.
 */
public class ColorPickerPreference extends DialogPreference implements HsvAlphaSelectorView.OnAlphaChangedListener, HsvHueSelectorView.OnHueChangedListener, IReloadSupport,
		HsvColorValueView.OnSaturationOrValueChanged, TextWatcher, View.OnClickListener {
	private static final String TAG = "ColorPickerPreference";

	private HsvAlphaSelectorView mAlphaSelector;
	private HsvColorValueView mColorArea;
	private HsvHueSelectorView mHueSelector;

	private TextView mColorPreview;
	private EditText mColorHex;
	private View mTapToSelect;
	private ForegroundColorSpan mInvalidColorSpan;
	private boolean mAlphaSliderEnabled = true;
	/**
	 * Set while setNewColor writes the hex field, so afterTextChanged skips the text it just
	 * produced instead of parsing it back and recursing.
	 */
	private boolean mIgnoreHexChanges = false;

	/**
	 * mColor is the committed value and mNewColor the uncommitted dialog value; both start as
	 * opaque black.
	 */
	private int mColor = 0xFF000000, mNewColor = 0xFF000000;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Converts {@link int} color to preset format hexadecimal "AARRGGBB"
	 */
	public static String convertToARGB(boolean alphaSlider, int color) {
		// Each channel is 0-255, so toHexString gives one or two lowercase digits, and the checks
		// below pad single digits. For example, 0x80FF0A00 gives "80ff0a00" with alpha, or
		// "ff0a00" without.
		String alpha = Integer.toHexString(Color.alpha(color));
		String red = Integer.toHexString(Color.red(color));
		String green = Integer.toHexString(Color.green(color));
		String blue = Integer.toHexString(Color.blue(color));

		if (alpha.length() == 1) {
			alpha = "0" + alpha;
		}

		if (red.length() == 1) {
			red = "0" + red;
		}

		if (green.length() == 1) {
			green = "0" + green;
		}

		if (blue.length() == 1) {
			blue = "0" + blue;
		}
		// Color has alpha
		if (alphaSlider)
			return alpha + red + green + blue;
		// Color is fully opaque.
		else
			return red + green + blue;
	}

	/**
	 * Converts a color string in the format "#RRGGBB" or "#AARRGGBB" into a value that can be used in place
	 * of the mColor member variable
	 */
	public static int convertToColorInt(String argb) throws NumberFormatException {

		// Only a leading '#' triggers this, but replace removes every '#' in the string, not just
		// the first.
		if (argb.startsWith("#")) {
			argb = argb.replace("#", "");
		}
		// -1 marks a channel as unparsed. Any length other than 6 or 8 leaves all four at -1, and
		// the check below throws.
		int alpha = -1, red = -1, green = -1, blue = -1;

		if (argb.length() == 8) {
			// parseInt throws NumberFormatException itself on non-hex characters; a pair such as
			// "-1" parses to a negative number, which the check below also rejects.
			alpha = Integer.parseInt(argb.substring(0, 2), 16);
			red = Integer.parseInt(argb.substring(2, 4), 16);
			green = Integer.parseInt(argb.substring(4, 6), 16);
			blue = Integer.parseInt(argb.substring(6, 8), 16);
		} else if (argb.length() == 6) {
			// Six digits carry no alpha, so the result is fully opaque; for example, "FF0000"
			// gives 0xFFFF0000.
			alpha = 255;
			red = Integer.parseInt(argb.substring(0, 2), 16);
			green = Integer.parseInt(argb.substring(2, 4), 16);
			blue = Integer.parseInt(argb.substring(4, 6), 16);
		}

		if (alpha < 0 || red < 0 || green < 0 || blue < 0) {
			throw new NumberFormatException();
		}

		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Gets the layout resource ID of the preference dialog.
	 * 
	 * @return The layout resource ID.
	 */
	@Override
	public int getDialogLayoutResource() {
		return R.layout.preference_color_picker_dialog;
	}

	private void init(Context context, AttributeSet attrs) {
		// Goes through the overridable getDialogLayoutResource, so a subclass's layout is used
		// even though this runs from the constructor.
		setDialogLayoutResource(getDialogLayoutResource());
		setWidgetLayoutResource(R.layout.preference_color_picker_widget);
		// With both button texts null the dialog shows no buttons; a commit comes from the
		// tap-to-select view calling dismiss().
		setPositiveButtonText(null);
		setNegativeButtonText(null);
		// A single reused red span, so removeSpan in afterTextChanged can find the same instance
		// that setSpan added.
		mInvalidColorSpan = new ForegroundColorSpan(0xFFFF0000);
		// The alphaSlider attribute defaults to true when absent.
		if (attrs != null)
			mAlphaSliderEnabled = Attrs.getBoolean(context, attrs, "http://schemas.android.com/apk/lib/com.pelmetix.lib", "alphaSlider", true);
	}

	private int fixAlpha(int color) {
		if (!mAlphaSliderEnabled) {
			// Keeps RGB and forces alpha to 0xFF; for example, 0x40123456 becomes 0xFF123456.
			return 0xFF000000 | (color & 0x00FFFFFF);
		}

		return color;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Uses the persisted int when restoring, with the declared default or opaque black as
		// fallback; otherwise uses the default directly.
		mColor = restoreValue ? getPersistedInt(defaultValue == null ? 0xFF000000 : (Integer) defaultValue) : defaultValue == null ? 0xFF000000
				: (Integer) defaultValue;
		mColor = fixAlpha(mColor);

		// setNewColor null-checks each view, so this is safe before the dialog exists and mainly
		// resets mNewColor to mColor.
		setNewColor(mColor, false, false, false, false);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		TypedValue typedValue = new TypedValue();
		// A string default is parsed as #RRGGBB or #AARRGGBB and can throw NumberFormatException.
		// Other non-null values, such as color resources, are read with getColor.
		if (a.getValue(index, typedValue)) {
			if (typedValue.type != TypedValue.TYPE_NULL) {
				if (typedValue.type == TypedValue.TYPE_STRING) {
					return convertToColorInt(typedValue.string.toString());
				} else {
					return a.getColor(index, 0);
				}
			}
		}

		// A missing or null default falls back to opaque black.
		return 0xFF000000;
	}

	/**
	 * Gets the current color.
	 * 
	 * @return The current color
	 */
	public int getColor() {
		return mColor;
	}

	/**
	 * Sets the current color.
	 * 
	 * @param color
	 *           The new color
	 */
	public void setColor(int color) {
		// Commits directly without callChangeListener, so listeners cannot veto this path.
		// setNewColor applies fixAlpha again, keeping mNewColor equal to mColor.
		mColor = fixAlpha(color);
		setNewColor(color, false, false, false, false);

		if (isPersistent()) {
			persistInt(mColor);
		}

		notifyChanged();
	}

	@Override
	protected void onBindDialogView(View v) {
		// Finds the picker views in the inflated dialog and wires this object as their listener.
		// It then pushes mColor into them, so the dialog opens on the committed color rather than
		// on a leftover mNewColor.
		super.onBindDialogView(v);

		mAlphaSelector = (HsvAlphaSelectorView) v.findViewById(R.id.color_hsv_alpha);
		mHueSelector = (HsvHueSelectorView) v.findViewById(R.id.color_hsv_hue);
		mColorArea = (HsvColorValueView) v.findViewById(R.id.color_hsv_value);

		mColorPreview = (TextView) v.findViewById(R.id.color_value);
		mColorHex = (EditText) v.findViewById(R.id.color_hex);
		mTapToSelect = v.findViewById(R.id.tap_to_select);

		mAlphaSelector.setOnAlphaChangedListener(this);
		mHueSelector.setOnHueChangedListener(this);

		mColorArea.setOnSaturationOrValueChanged(this);
		if (!mAlphaSliderEnabled) {
			mAlphaSelector.setVisibility(View.GONE);
		}

		// Runs before the text watcher is attached, so setting the hex text here cannot trigger
		// afterTextChanged.
		setNewColor(mColor, false, false, false, false);

		mColorHex.addTextChangedListener(this);

		mTapToSelect.setOnClickListener(this);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final View vColorValue = view.findViewById(R.id.color_value);
		final FrameLayout frameOuter = (FrameLayout) view.findViewById(R.id.widget_frame_outer);
		// Enabled shows the committed color on a grey frame; disabled replaces both with fixed
		// dark greys.
		if (isEnabled()) {
			vColorValue.setBackgroundColor(mColor);
			frameOuter.setBackgroundColor(Color.rgb(123, 123, 123));
		} else {
			vColorValue.setBackgroundColor(Color.argb(255, 42, 45, 42));
			frameOuter.setBackgroundColor(Color.rgb(59, 59, 59));
		}
	}

	/**
	 * @see android.preference.Preference#showDialog(android.os.Bundle)
	 * @param state
	 */
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// Reports that the dialog is visible; onDialogClosed sends the matching false.
		PrefManagerHelper.get(getPreferenceManager()).onDialogVisibilityChanged(this, true);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// callChangeListener runs first and can veto; mNewColor is committed only when it returns
		// true.
		if (positiveResult && callChangeListener(mNewColor)) {
			mColor = mNewColor;

			if (isPersistent()) {
				persistInt(mColor);
			}
			notifyChanged();
		}
		// Sent whatever the result, pairing the true sent from showDialog.
		PrefManagerHelper.get(getPreferenceManager()).onDialogVisibilityChanged(this, false);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Deferred via a Runnable, so getDialog() and the hex field's window token are read when
		// it runs rather than now. Either may still be null, hence the checks.
		ExFactory.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = getDialog();
				if (dialog != null) {
					Window window = dialog.getWindow();
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				InputMethodManager imm = (InputMethodManager) ExFactory.getSystemService(Context.INPUT_METHOD_SERVICE);
				IBinder win = mColorHex.getWindowToken();
				if (win != null)
					imm.hideSoftInputFromWindow(win, 0);
			}
		});
	}

	/**
	 * Single update path for the working color: it fixes alpha, stores mNewColor and pushes the
	 * color into each view whose flag is false. Callers pass true for the view that caused the
	 * change so its in-progress state is kept. For example, typing passes textChanged, so the
	 * typed text and cursor are not replaced.
	 */
	private void setNewColor(int color, boolean alphaChanged, boolean valChanged, boolean hueChanged, boolean textChanged) {

		mNewColor = fixAlpha(color);

		float[] hsv = new float[3];
		Color.colorToHSV(mNewColor, hsv);

		// Guards the setText below from re-entering through afterTextChanged; cleared at the end
		// of this method.
		mIgnoreHexChanges = true;

		if (mAlphaSelector != null && !alphaChanged) {
			mAlphaSelector.setColor(mNewColor);
			mAlphaSelector.setAlphaValue(Color.alpha(mNewColor));
		}
		if (mColorArea != null && !valChanged) {
			mColorArea.setHSV(hsv);
		}

		if (mHueSelector != null && !hueChanged) {
			mHueSelector.setHue(hsv[0]);
		}

		if (mColorHex != null && !textChanged) {
			mColorHex.setText(convertToARGB(mAlphaSliderEnabled, mNewColor));
		}

		if (mColorPreview != null) {
			mColorPreview.setBackgroundColor(mNewColor);
			// Label text is black when the HSV value is above 0.45 and white otherwise. Pure red
			// has value 1.0, so its label is black.
			mColorPreview.setTextColor(hsv[2] > 0.45F ? 0xFF000000 : 0xFFFFFFFF);
		}

		mIgnoreHexChanges = false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Ignores edits made by setNewColor itself.
		if (mIgnoreHexChanges) {
			return;
		}

		String color = s.toString();

		try {
			// textChanged=true keeps the typed text. On a parse error mNewColor is untouched, and
			// the whole text is marked red until it parses again.
			setNewColor(convertToColorInt(color), false, false, false, true);
			// Remove warnings of bad formatted colors
			s.removeSpan(mInvalidColorSpan);
		} catch (NumberFormatException nfe) {
			// Add warnings of bad formatted colors
			s.setSpan(mInvalidColorSpan, 0, color.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	@Override
	public void alphaChanged(HsvAlphaSelectorView picker, int a) {
		// Keeps hue, saturation and value and swaps in the new alpha. The hue and value views are
		// skipped, while the alpha selector is still refreshed because alphaChanged is passed
		// false.
		float[] hsv = new float[3];
		Color.colorToHSV(mNewColor, hsv);
		setNewColor(Color.HSVToColor(a, hsv), false, true, true, false);
	}

	@Override
	public void hueChanged(HsvHueSelectorView picker, float h) {
		// Only the hue is replaced. setNewColor skips the color area, which instead receives the
		// hue through setHue once the update is done.
		float[] hsv = new float[3];
		Color.colorToHSV(mNewColor, hsv);
		hsv[0] = h;
		setNewColor(Color.HSVToColor(Color.alpha(mNewColor), hsv), false, true, true, false);
		mColorArea.setHue(h);
	}

	@Override
	public void saturationOrValueChanged(HsvColorValueView colorArea, float s, float v, boolean fromUser) {
		float[] hsv = new float[3];
		Color.colorToHSV(mNewColor, hsv);
		// The hue comes from the selector rather than from mNewColor, because colorToHSV reports
		// hue 0 for greys and black. Dragging value to 0 would otherwise turn a chosen hue of 200
		// into 0.
		hsv[0] = mHueSelector.getHue();
		hsv[1] = s;
		hsv[2] = v;
		setNewColor(Color.HSVToColor(Color.alpha(mNewColor), hsv), false, true, true, false);
	}

	@Override
	public void onClick(final View view) {
		// Tapping the select area commits the working color and closes.
		if (view.getId() == R.id.tap_to_select) {
			dismiss();
		}
	}

	/**
	 * Runs the positive-close path and then closes the dialog. It does nothing when no dialog is
	 * showing.
	 */
	public void dismiss() {
		Dialog d = getDialog();
		if (d != null && d.isShowing()) {
			onDialogClosed(true);
			d.dismiss();
		}
	}

	/**
	 * @see com.pelmetix.lib.preference.IReloadSupport#reloadFromPrefs(SharedPreferences)
	 *
	 * @param prefs
	 */
	@Override
	public void reloadFromPrefs(SharedPreferences prefs) {
		// A missing key yields 0, which setColor turns into 0xFF000000 when the alpha slider is
		// disabled. setColor also persists the value again and notifies.
		setColor(prefs.getInt(getKey(), 0));
	}
}
