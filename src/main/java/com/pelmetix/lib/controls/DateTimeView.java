/*
 * A vertical, horizontally centred layout that stacks a TimePicker above a DatePicker. Both
 * pickers are created in the constructor and exposed as public final fields, so DateTimeEdit can
 * read and set them directly.
 */
package com.pelmetix.lib.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class DateTimeView extends LinearLayout {

	public final TimePicker timePicker;
	public final DatePicker datePicker;

	public DateTimeView(Context context) {
		super(context);
		this.timePicker = new TimePicker(context);
		this.datePicker = new DatePicker(context);
		init(context, null);
	}

	public DateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.timePicker = new TimePicker(context);
		this.datePicker = new DatePicker(context);
		init(context, attrs);
	}
	
	private void init(Context ctx, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Leaves a 10-pixel gap, in raw pixels rather than dp, below the time picker.
        params.setMargins(0, 0, 0, 10);
        this.addView(timePicker, params);
		// The date picker is added last with no margin, so it sits under the time picker.
		this.addView(datePicker, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
