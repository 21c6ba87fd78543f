/*
 * Lets the user pick an ARGB color with an alpha slider, a hue slider, a saturation/value area and
 * a hex text field, all kept in step. Each input's listener builds a new color from mNewColor and
 * hands it to setNewColor, which pushes it to every view except those flagged to skip, usually the
 * one that raised the change. mNewColor is the color being edited. mColor is the committed color,
 * and it takes mNewColor only when the tap_to_select view is clicked. mIgnoreHexChanges keeps the
 * hex field's watcher from reacting to text that setNewColor writes itself.
 */
package com.pelmetix.app;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetix.widgets.R;
import com.pelmetix.widgets.preference.ColorPickerPreference;
import com.pelmetix.widgets.preference.widgets.HsvAlphaSelectorView;
import com.pelmetix.widgets.preference.widgets.HsvColorValueView;
import com.pelmetix.widgets.preference.widgets.HsvHueSelectorView;

import tiny.lib.misc.app.ExDialogs;

public class ColorPickerDialog extends ExDialogs.ExAlertDialog implements HsvAlphaSelectorView.OnAlphaChangedListener,
		HsvHueSelectorView.OnHueChangedListener, HsvColorValueView.OnSaturationOrValueChanged, TextWatcher,
		View.OnClickListener{
	private boolean mAlphaSliderEnabled = true;
	private HsvAlphaSelectorView mAlphaSelector;
	private HsvHueSelectorView mHueSelector;
	private HsvColorValueView mColorArea;
	private TextView mColorPreview;
	private EditText mColorHex;

	private int[] mSwatches;
	private boolean mSwatchesEnabled = false;

	/**
	 * True only while setNewColor runs, so afterTextChanged can tell its own setText apart from
	 * user typing.
	 */
	private boolean mIgnoreHexChanges = false;

	/**
	 * Committed color returned by getColor; mNewColor below is the color being edited, returned by
	 * getCurrentColor.
	 */
	private int mColor = 0xFF000000;
	private int mNewColor = 0xFF000000;
	/**
	 * One shared span instance, so afterTextChanged can later remove the same object it set.
	 */
	private ForegroundColorSpan mInvalidColorSpan;

	public ColorPickerDialog(Context context, boolean enableAlpha, int color){
		super(context);
		mAlphaSliderEnabled = enableAlpha;
		mInvalidColorSpan = new ForegroundColorSpan(0xFFFF0000);
		setColor(color);
	}

	public void setAlphaSliderEnabled(boolean enable){
		mAlphaSliderEnabled = enable;
	}

	/**
	 * With the alpha slider disabled, alpha is forced opaque, for example 0x80123456 becomes
	 * 0xFF123456.
	 */
	private int fixAlpha(int color){
		if (!mAlphaSliderEnabled){
			return color | 0xFF000000;
		}
		return color;
	}

	public void setColor(int color){
		mColor = fixAlpha(color);
		setNewColor(color, false, false, false, false);
	}

	public int getColor(){
		return mColor;
	}

	public int getCurrentColor(){
		return mNewColor;
	}

	@Override
	protected View onCreateDialogView(Context context){
		return getLayoutInflater().inflate(R.layout.preference_color_picker_dialog, null);
	}

	@Override
	protected void onInitDialog(){
		mAlphaSelector = (HsvAlphaSelectorView) findViewByIdEx(R.id.color_hsv_alpha);
		mHueSelector = (HsvHueSelectorView) findViewByIdEx(R.id.color_hsv_hue);
		mColorArea = (HsvColorValueView) findViewByIdEx(R.id.color_hsv_value);
		mColorPreview = (TextView) findViewByIdEx(R.id.color_value);
		mColorHex = (EditText) findViewByIdEx(R.id.color_hex);

		findViewByIdEx(R.id.tap_to_select).setOnClickListener(this);

		mAlphaSelector.setOnAlphaChangedListener(this);
		mHueSelector.setOnHueChangedListener(this);
		mColorArea.setOnSaturationOrValueChanged(this);

		if (!mAlphaSliderEnabled)
			mAlphaSelector.setVisibility(View.GONE);
		// Runs again once the views exist; the constructor's setColor reached no view because
		// every view was still null.
		setNewColor(mColor, false, false, false, false);

		mColorHex.addTextChangedListener(this);

		hideSoftInput(mColorHex);
	}

	/**
	 * Each ignore flag skips updating one view, so a view is not written back while it is
	 * reporting a change. Every view is null-checked because the constructor calls this before
	 * onInitDialog has found them.
	 */
	private void setNewColor(int color, boolean ignoreAlpha, boolean ignoreHsv, boolean ignoreHue, boolean ignoreHex){
		mNewColor = fixAlpha(color);
		float[] hsvVal = new float[3];
		Color.colorToHSV(mNewColor, hsvVal);
		// Set before the hex field is written; otherwise setText would fire afterTextChanged,
		// which would parse the text and call this method again.
		mIgnoreHexChanges = true;
		if (mAlphaSelector != null && (ignoreAlpha == false)){
			mAlphaSelector.setColor(mNewColor);
			mAlphaSelector.setAlphaValue(Color.alpha(mNewColor));
		}
		if (mColorArea != null && (ignoreHsv == false)){
			mColorArea.setHSV(hsvVal);
		}
		if (mHueSelector != null && (ignoreHue == false)){
			mHueSelector.setHue(hsvVal[0]);
		}
		if (mColorHex != null && (ignoreHex == false)){
			mColorHex.setText(ColorPickerPreference.convertToARGB(mAlphaSliderEnabled, mNewColor));
		}
		if (mColorPreview != null){
			mColorPreview.setBackgroundColor(mNewColor);
			// Dark text on bright colors, white text on dark ones.
			mColorPreview.setTextColor(hsvVal[2] > 0.45f ? 0xFF000000 : 0xFFFFFFFF);
		}
		mIgnoreHexChanges = false;
	}

	/*
	 * HsvAlphaSelectorView.OnAlphaChangedListener
	 */
	public void alphaChanged(HsvAlphaSelectorView source, int alpha){
		// Round-trips through HSV with the new alpha; hue, saturation and value are unchanged, so
		// the area and hue views are skipped while the alpha view itself is refreshed.
		int color = mNewColor;
		float[] hsvVal = new float[3];
		Color.colorToHSV(color, hsvVal);
		color = Color.HSVToColor(alpha, hsvVal);
		setNewColor(color, false, true, true, false);
	}

	/*
	 * HsvHueSelectorView.OnHueChangedListener
	 */
	public void hueChanged(HsvHueSelectorView source, float hue){
		int color = mNewColor;

		float[] hsvVal = new float[3];
		Color.colorToHSV(color, hsvVal);
		hsvVal[0] = hue;

		color = Color.HSVToColor(Color.alpha(color), hsvVal);
		setNewColor(color, false, true, true, false);
		// setNewColor skipped the area, so only its hue is changed here, leaving its
		// saturation/value position where it was.
		mColorArea.setHue(hue);
	}

	/*
	 * HsvColorValueView.OnSaturationOrValueChanged
	 */
	public void saturationOrValueChanged(HsvColorValueView source, float saturation, float value, boolean touchEnded){
		int color = mNewColor;

		float[] hsvVal = new float[3];
		Color.colorToHSV(color, hsvVal);
		// Hue comes from the selector, not from the converted color, because converting a gray or
		// black color yields hue 0 and would lose the user's hue.
		hsvVal[0] = mHueSelector.getHue();
		hsvVal[1] = saturation;
		hsvVal[2] = value;

		color = Color.HSVToColor(Color.alpha(color), hsvVal);
		setNewColor(color, false, true, true, false);
	}

	/*
	 * TextWatcher
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}

	/*
	 * TextWatcher
	 */
	public void afterTextChanged(Editable s){
		if (mIgnoreHexChanges){
			return;
		}
		String s1 = s.toString();
		try{
			// ignoreHex is true so the field being typed in is not rewritten under the cursor.
			setNewColor(ColorPickerPreference.convertToColorInt(s1), false, false, false, true);

			// Clear any earlier invalid-color marking.
			s.removeSpan(mInvalidColorSpan);
		} catch (NumberFormatException e){
			// Don't set the color being edited, but display the invalid color.
			s.setSpan(mInvalidColorSpan, 0, s1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/*
	 * TextWatcher
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}

	/*
	 * View.OnClickListener
	 */
	public void onClick(View v){
		final int id = v.getId();
		if (id == R.id.tap_to_select){
			// OK
			mColor = mNewColor;

			dismiss(); // save color
		}
	}
}
