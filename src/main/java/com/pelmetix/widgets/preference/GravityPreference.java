/*
 * Stores a Gravity bit mask as an int preference and edits it on a GravityBoard in a dialog, with
 * a small board in the widget showing the current value. mMode limits the axes: 1 keeps horizontal
 * bits, 2 keeps vertical bits, and any other value, such as the default 3, keeps both. setValue
 * strips the disallowed axis, and updateWidget centers it for display. The board's value is
 * committed on a positive close once the change listener agrees.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.widgets.R;
import com.pelmetix.widgets.preference.widgets.GravityBoard;

public class GravityPreference extends DialogPreference {
	public final String ATTR_MODE = "mode";

	private int mGravity, mMode;
	private LinearLayout mWidgetBoard;
	private GravityBoard mGravityBoard;

	public GravityPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public GravityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setDialogLayoutResource(R.layout.preference_gravity_dialog);
		setWidgetLayoutResource(R.layout.preference_gravity_widget);
		if (attrs != null) {
			final Attrs.IAttrs attributeSet = Attrs.getExi(context, attrs);
			// The mode string is parsed by GravityBoard.toMode, with 3 as fallback.
			mMode = GravityBoard.toMode(attributeSet.getString(ATTR_MODE), 3);
		} else {
			mMode = 3;
		}
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getValue() {
		return mGravity;
	}

	public void setValue(int gravity) {
		// mode 1: horizontal only, mode 2: vertical only
		if (mMode == 1) {
			// In mode 1, TOP|LEFT loses its vertical bits and leaves LEFT.
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != 0) {
				gravity &= ~Gravity.VERTICAL_GRAVITY_MASK;
			}
		} else if (mMode == 2) {
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
				gravity &= ~Gravity.HORIZONTAL_GRAVITY_MASK;
			}
		}

		mGravity = gravity;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		mGravityBoard = (GravityBoard) view.findViewById(R.id.gravity_board);
		mGravityBoard.setMode(mMode);
		// The board starts from the stored value, not from unsaved state of an earlier opening.
		mGravityBoard.setGravityValue(mGravity);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mWidgetBoard = (LinearLayout) view.findViewById(R.id.library_widget_gravity_board);

		updateWidget();

		final View disabler = view.findViewById(R.id.library_widget_gravity_board_disabler);
		disabler.setVisibility(isEnabled() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Read before super.onDialogClosed; the value is committed only if the change listener
			// returns true.
			final int newGravityValue = mGravityBoard.getGravityValue();
			if (callChangeListener(newGravityValue)) {
				mGravity = newGravityValue;
				if (shouldPersist()) {
					persistInt(mGravity);
				}

				notifyChanged();
			}

		}
		super.onDialogClosed(positiveResult);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default is kept as a string and parsed in onSetInitialValue, where mMode is known.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int def = Gravity.CENTER;
		if (defaultValue instanceof String) {
			// Any other default type, or a string that does not parse, gives Gravity.CENTER.
			def = GravityBoard.toGravity((String) defaultValue, mMode, Gravity.CENTER);
		}
		if (restoreValue) {
			// SharedPreferences.getInt throws ClassCastException when the stored value is not an
			// int; the catch falls back to the default.
			try {
				mGravity = getPersistedInt(def);
			} catch (Exception e) {
				mGravity = def;
			}
		} else {
			mGravity = def;
		}
	}

	private void updateWidget() {
		if (mWidgetBoard != null) {

			int gravity = mGravity;
			// In mode 1, LEFT shows as LEFT|CENTER_VERTICAL, and mode 2 centers horizontally in
			// the same way; the stored mGravity is unchanged.
			if (mMode == 1) {
				gravity &= ~Gravity.VERTICAL_GRAVITY_MASK;
				gravity |= Gravity.CENTER_VERTICAL;
				mWidgetBoard.setBackgroundResource(R.drawable.ic_gravity_board_horizontal);
			} else if (mMode == 2) {
				gravity &= ~Gravity.HORIZONTAL_GRAVITY_MASK;
				gravity |= Gravity.CENTER_HORIZONTAL;
				mWidgetBoard.setBackgroundResource(R.drawable.ic_gravity_board_vertical);
			} else {
				mWidgetBoard.setBackgroundResource(R.drawable.ic_gravity_board);
			}

			mWidgetBoard.setGravity(gravity);
		}
	}
}
