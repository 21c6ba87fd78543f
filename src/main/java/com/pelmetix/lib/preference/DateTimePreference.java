/*
 * A dialog preference that holds one moment as epoch milliseconds in millis and lets the user edit
 * it with date and time pickers. millis starts at the current time, is replaced in
 * onSetInitialValue, and can be set from code through setTimeInMillis, setTime and setDate, each
 * of which refreshes the summary. The pickers are built in onCreateDialogView, filled from millis
 * in onBindDialogView and read back in onDialogClosed. Mode decides which picker is hidden and how
 * the summary is formatted.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelmetix.lib.controls.DateTimeView;

import java.util.Calendar;
import java.util.Date;

import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.StrUtils;

/**
 * Implement date time picker preference
 * 
 */
public class DateTimePreference extends DialogPreference {
	public static enum Mode {
		DateTime, Time, Date
	}

	private long millis;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * The summary as first read, kept so a "%s" template can be refilled on every update instead
	 * of formatting already formatted text.
	 */
	private CharSequence originalSummary;
	/**
	 * Null until setMode is called, which the code treats like DateTime: both pickers are shown
	 * and the summary has date and time.
	 */
	private com.pelmetix.lib.preference.DateTimePreference.Mode mode;
	private PrefManagerHelper prefHelper;

	public DateTimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}

	public DateTimePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		millis = System.currentTimeMillis();
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);

		// now we are attached to preference so can update summary
		updateSummary();
	}

	@Override
	protected View onCreateDialogView() {
		Context ctx = getContext();

		DateTimeView dtPicker = new DateTimeView(ctx);

		ViewGroup.LayoutParams prms = LPH.linear(LPH.FP, LPH.WC).get();

		dtPicker.setLayoutParams(prms);
		dtPicker.setPadding(10, 5, 10, 5);

		// The pickers are kept so onBindDialogView and onDialogClosed can reach them; they are
		// replaced each time a dialog view is created.
		timePicker = dtPicker.timePicker;
		datePicker = dtPicker.datePicker;
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		
		// Hiding a picker does not stop onDialogClosed from reading it, so in Date mode hour and
		// minute still come from the hidden time picker, which was filled from millis.
		if (mode == Mode.Date) {
			timePicker.setVisibility(View.GONE);
		}
		else if (mode == Mode.Time)
			datePicker.setVisibility(View.GONE);

		return dtPicker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		// Calendar.MONTH is 0-based like the DatePicker month, so it is passed through unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DATE));

		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
	}

	public void setMode(Mode mode) {
		this.mode = mode;

		updateSummary();
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// With restoreValue the persisted long wins, falling back to a Long default or, when
			// that is missing or not a Long, to the current time.
			Long longDefaultValue = defaultValue == null || !(defaultValue instanceof Long) ? System.currentTimeMillis() : (Long) defaultValue;
			millis = getPersistedLong(longDefaultValue);
		}
		else if (defaultValue != null && defaultValue instanceof Long) {
			millis = ((Long) defaultValue);
		}
		else {
			// Neither a restore nor a Long default: millis keeps its earlier value and the base
			// class handles the call.
			super.onSetInitialValue(restoreValue, defaultValue);
		}
	}

	/**
	 * 
	 * @param millis
	 * @return old time in millis
	 */
	public long setTimeInMillis(long millis) {
		long oldMillis = this.millis;
		this.millis = millis;

		updateSummary();

		return oldMillis;
	}

	/**
	 * Set new time
	 * 
	 * @param hours
	 * @param minutes
	 * @return old time in millis
	 */
	public long setTime(int hours, int minutes) {
		// Keeps the date part of millis and replaces hour and minute, zeroing seconds and
		// milliseconds; 14:37:21.500 with setTime(9, 5) gives 09:05:00.000 on the same day.
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(millis);
		rightNow.set(Calendar.HOUR_OF_DAY, hours);
		rightNow.set(Calendar.MINUTE, minutes);
		rightNow.set(Calendar.SECOND, 0);
		rightNow.set(Calendar.MILLISECOND, 0);

		return setTimeInMillis(rightNow.getTimeInMillis());
	}

	/**
	 * Set new date
	 * 
	 * @param day
	 *            Day of month
	 * @param month
	 *            Month 1-12
	 * @param year
	 *            Year
	 * @return old time in millis
	 */
	public long setDate(int year, int month, int day) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(millis);
		rightNow.set(Calendar.YEAR, year);
		// month is 1-based here while Calendar is 0-based, so setDate(y, 3, 15) sets the third
		// month, day 15; the time of day is kept.
		rightNow.set(Calendar.MONTH, month - 1);
		rightNow.set(Calendar.DAY_OF_MONTH, day);

		return setTimeInMillis(rightNow.getTimeInMillis());
	};

	public long getTimeInMillis() {
		return millis;
	}

	@Override
	protected void showDialog(Bundle state) {		
		// prefHelper is assigned only here and onDialogClosed uses it, so the dialog must open
		// through this method.
		prefHelper = PrefManagerHelper.get(getPreferenceManager());
		
		prefHelper.onDialogVisibilityChanged(this, true);
		
		super.showDialog(state);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Starts from the current moment but overwrites every field down to milliseconds, so
			// nothing of the current time survives.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, datePicker.getYear());
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long newMillis = calendar.getTimeInMillis();

			// A listener returning false drops the new value: millis, storage and summary stay as
			// they were.
			if (callChangeListener(newMillis)) {
				millis = newMillis;

				if (shouldPersist()) {
					persistLong(millis);
				}

				updateSummary();
			}
		}
		else {
			super.onDialogClosed(positiveResult);
		}
		
		prefHelper.onDialogVisibilityChanged(this, false);
	}

	/**
	 * Get human readable string based on pure ticks value
	 * 
	 * @return
	 */
	private String getTicksHumanReadable() {
		java.text.DateFormat format;
		if (mode == Mode.Date) {
			format = DateFormat.getLongDateFormat(getContext());
		}
		else if (mode == Mode.Time) {
			format = DateFormat.getTimeFormat(getContext());
		}
		else {
			// DateTime or an unset mode uses the combined date and time format from DateUtils.
			return DateUtils.formatDateTime(getContext(), millis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		}
		return format.format(new Date(millis));
	}

	/**
	 * Update summary based on pure ticks value
	 */
	private void updateSummary() {
		// getSummary is read once; a null summary becomes the empty string so later updates show
		// the plain formatted time.
		if (originalSummary == null) {
			originalSummary = getSummary();

			if (originalSummary == null)
				originalSummary = "";
		}

		String previousSummary = originalSummary.toString();
		String newSummary;

		// A template such as "Alarm at %s" gets the formatted time substituted, an empty template
		// shows the time alone, and any other fixed text is never changed.
		if ((previousSummary.contains("%s"))) {
			newSummary = String.format(previousSummary, getTicksHumanReadable());
		}
		else {
			if (StrUtils.isNullOrEmpty(previousSummary))
				newSummary = getTicksHumanReadable();
			else
				return;
		}

		setSummary(newSummary);
	}
}
