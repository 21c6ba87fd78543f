/*
 * Shows a StepsSeekBar under the usual preference title and summary and stores an int through it.
 * onCreateView adds the slider with the id android.R.id.progress, and onBindView finds it again by
 * that id, sets its ranges and moves it to the stored value. Drags only update mNewValue and the
 * summary text. Releasing the thumb persists mNewValue if it differs and the change listener
 * accepts it.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetix.lib.controls.StepsSeekBar;
import com.pelmetix.lib.utils.Attrs;

/**
 * An int picked with a slider in the row itself (minValue, maxValue and step attributes). The
 * summary shows getFormattedValue(); the value is stored when the slider is let go.
 */
public class InlineSliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * mValue is the stored value and mNewValue the one the thumb shows; without attributes the
	 * range is 0 to 100 by 1.
	 */
	private int mValue, mNewValue, mMinValue = 0, mMaxValue = 100, mStep = 1;
	private TextView mSummary;

	public InlineSliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			Attrs.IAttrs attr = Attrs.getExi(context, attrs);
			mMinValue = attr.getInt("minValue", mMinValue);
			mMaxValue = attr.getInt("maxValue", mMaxValue);
			mStep = attr.getInt("step", mStep);
		}
	}

	@Override
	public CharSequence getSummary() {
		return getFormattedValue(mValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// getPersistedInt falls back to the current mValue, which is 0 before anything was set.
		mValue = restoreValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		final LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		final StepsSeekBar slider = new StepsSeekBar(getContext());
		slider.setId(android.R.id.progress);
		layout.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mSummary = (TextView) view.findViewById(android.R.id.summary);
		final StepsSeekBar slider = (StepsSeekBar) view.findViewById(android.R.id.progress);
		// Ranges must be set before setValue, which maps the value against the current points.
		onInitSliderRanges(slider);
		slider.setOnSeekBarChangeListener(this);
		// Snaps to the nearest step: with 0 to 100 by 10, 35 puts the thumb at 40 while mValue
		// stays 35. The resulting callback has fromUser false and is ignored.
		slider.setValue(mValue);
		// Clears any value left from an earlier view, so a release without a drag stores nothing.
		mNewValue = mValue;
	}

	/**
	 * Called on each bind; override to set other ranges.
	 */
	protected void onInitSliderRanges(StepsSeekBar slider) {
		slider.initRanges(new StepsSeekBar.SeekPoint[] {
				new StepsSeekBar.SeekPoint(mMinValue, mStep),
				new StepsSeekBar.SeekPoint(mMaxValue, 0) });
	}

	protected String getFormattedValue(int value) {
		return Integer.toString(value);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		if (fromUser) {
			mNewValue = value;
			if (mSummary != null)
				mSummary.setText(getFormattedValue(value));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mNewValue != mValue && callChangeListener(mNewValue)) {
			mValue = mNewValue;
			persistInt(mValue);
		}
	}
}
