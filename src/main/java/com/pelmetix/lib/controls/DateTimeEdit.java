/*
 * An EditText that stores a moment as epoch milliseconds and displays it as "dd.MM.yy HH:mm",
 * changed only through a dialog with a date picker and a time picker. Gaining focus or a click
 * opens the dialog, which is built once on first use around a DateTimeView and then reused. OK
 * reads the pickers back into millis and reformats the text. Any other text change is replaced by
 * the formatted millis, and a flag stops the control's own setText from re-entering that path.
 */
package com.pelmetix.lib.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tiny.lib.misc.utils.ResourceUtils;

public class DateTimeEdit extends EditText implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Holds 0 until setMillis or the dialog's OK button sets it.
	 */
	private long millis;

	private AlertDialog dateTimeDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
		
	/**
	 * One formatter shared by every instance, using the default locale and the time zone current
	 * when the class loads.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	/**
	 * True only while updateText is writing the text, so onTextChanged can tell the control's own
	 * writes from others.
	 */
	private boolean mIgnoreChanges;

	public DateTimeEdit(Context context) {
		super(context);
		init();
	}

	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet)
	 */
	public DateTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @see android.widget.TextView#TextView(Context, AttributeSet, int)
	 */
	public DateTimeEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}	
	
	private void init() {
		// Goes to the superclass because this class's own setOnClickListener throws.
		super.setOnClickListener(this);		
	}
	
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Opening on focus as well as on click means keyboard navigation also reaches the dialog.
		if (focused) {
			showDialog();
		}
	}
	
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Any outside edit, such as setText("abc"), is overwritten here, so the text always
		// mirrors millis.
		if (mIgnoreChanges) return;
		updateText();
	}
	
	public void setOnClickListener(OnClickListener listener) { 
		// The single click-listener slot is taken by the dialog trigger.
		throw new RuntimeException("OnClickListener not supported");
	}
	
	public void setMillis(long millis) {
		this.millis = millis;
		updateText();
	}
	
	public long getMillis() {
		return this.millis;
	}
	
	private void updateText() {
		try {
			// setText fires onTextChanged at once, so the flag must be set first; finally clears
			// it even if formatting throws.
			mIgnoreChanges = true;
			setText(formatMillis(millis));
		} finally {
			mIgnoreChanges = false;
		}
	}

	private void showDialog() {
		if (dateTimeDialog == null) {
			final Context context = getContext();

	        // Create the custom layout with a datepicker and a timepicker
			final DateTimeView dateTimeLayout = new DateTimeView(context);
	        this.datePicker = dateTimeLayout.datePicker;
	        this.timePicker = dateTimeLayout.timePicker;
				        
	        String buttonOk = ResourceUtils.getCachedResourceString(context, "ok", "OK");
	        String buttonCancel = ResourceUtils.getCachedResourceString(context, "cancel", "Cancel");
	        	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setPositiveButton(buttonOk, this)
	        	.setNegativeButton(buttonCancel, this)
	        	.setView(dateTimeLayout);

	        this.dateTimeDialog = builder.create();
		}
		
		// Focus and click can both arrive, and this keeps the second call from resetting the
		// pickers while the dialog is open.
		if (dateTimeDialog.isShowing()) return;
		
		// Calendar months are 0-based, like DatePicker's, so the values pass through unchanged.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		
        datePicker.updateDate(calendar.get(Calendar.YEAR),
        	calendar.get(Calendar.MONTH),
        	calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // The 12/24-hour mode follows the system setting each time the dialog opens.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
		
        this.dateTimeDialog.show();
	}

	@Override public void onClick(View v) {
		showDialog();
	}
	
	@Override public void onClick(DialogInterface dialog, int which) {
		// Cancel leaves millis and the text untouched.
		if (which == DialogInterface.BUTTON_POSITIVE) {
	        Calendar calendar = Calendar.getInstance();
	        // clear() zeroes seconds and milliseconds, so picking 14:30 yields a time of exactly
	        // 14:30:00.000 in the default time zone.
	        calendar.clear();
	        calendar.set(datePicker.getYear(), 
		        datePicker.getMonth(),
		        datePicker.getDayOfMonth(),
		        timePicker.getCurrentHour(),
		        timePicker.getCurrentMinute());
	        
			millis = calendar.getTimeInMillis();
			
			updateText();
		}
	}	
	
	private static String formatMillis(long m) {
		return dateFormat.format( new Date(m) );
	}
	
	/**
	 * Returning false here and null below stops a soft keyboard or typed input from editing the
	 * text.
	 */
	public boolean onCheckIsTextEditor() {
		return false;
	}
	
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return null;
	}	
}
