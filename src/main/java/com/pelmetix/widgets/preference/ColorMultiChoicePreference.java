/*
 * A dialog preference that lets the user pick any subset of a fixed color list, read from the
 * entries attribute, and stores it as one string built by ArrayUtils.intArrayToString. The
 * selected set holds the working choice. It is loaded from the persisted or default string,
 * toggled by grid taps and by a select-all button injected into the dialog, then persisted on OK
 * or reloaded from the persisted string on cancel. The OK button is disabled whenever a tap or
 * select-all leaves the set empty. PrefManagerHelper is told when the dialog opens and closes.
 */
package com.pelmetix.widgets.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelmetix.lib.preference.PrefManagerHelper;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.lib.utils.UiUtils;
import com.pelmetix.widgets.R;
import com.pelmetix.widgets.preference.widgets.MultiColorView;

import java.util.HashSet;

import tiny.lib.misc.app.ExViewHolder;
import tiny.lib.misc.utils.ArrayUtils;
import tiny.lib.misc.utils.StrUtils;

public class ColorMultiChoicePreference extends DialogPreference implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button okButton;
	GridView grid;
	Context context;
	MyAdapter adapter;
	/**
	 * Holds color values, not positions, so equal entries in all count as one.
	 */
	HashSet<Integer> selected = new HashSet<Integer>();
	/**
	 * The grid shows these colors in this order.
	 */
	int[] all;
	ImageView selectAllButton;
	MultiColorView widget;
	int selectorResId;

	private static class Holder extends ExViewHolder {
		ImageView check;
		ImageView color;

		public Holder(View container) {
			super(container);
			check = (ImageView) findViewById(R.id.check);
			color = (ImageView) findViewById(R.id.color);
		}

		public void setChecked(boolean checked) {
			check.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}

	public ColorMultiChoicePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_color_multi_choice_dialog);
		setWidgetLayoutResource(R.layout.preference_color_multi_choice_widget);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		Attrs.IAttrs a = Attrs.getAndroid(context, attrs);
		// The candidate colors come from the Android entries attribute as integers.
		all = a.getIntArray("entries");
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		context = view.getContext();
		// The selector is drawn as the image over the cell's background color, so each cell shows
		// both the color and press feedback.
		selectorResId = StyledUtils.getBackgroundSelectorResId(context);
		adapter = new MyAdapter();
		grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// The grid uses 6 columns in landscape and 4 otherwise.
		grid.setNumColumns(DisplayUtils.isLandscape() ? 6 : 4);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		widget = (MultiColorView) view.findViewById(R.id.color_value_multi);
		widget.setColors(selected);
	}

	@Override
	protected void showDialog(Bundle state) {
		// super.showDialog builds the dialog view and runs onBindDialogView, so grid is already
		// set when its root view is used below.
		super.showDialog(state);
		PrefManagerHelper.get(getPreferenceManager()).onDialogVisibilityChanged(
				this, true);
		View dialogRoot = grid.getRootView();
		selectAllButton = UiUtils.injectDialogButton(dialogRoot,
				R.id.action_button_iv, R.drawable.ic_menu_selectall_holo_dark);
		// The injection helper may return null, so the listener is attached only when a button
		// exists.
		if (selectAllButton != null) {
			selectAllButton.setOnClickListener(this);
		}
		// Each dialog has its own OK button, so the cached one is dropped and setOkEnabled looks
		// it up again.
		okButton = null;
	}

	private void setOkEnabled(boolean b) {
		// The button is fetched lazily from the current dialog; with no dialog showing, this call
		// does nothing.
		if (okButton == null) {
			AlertDialog dialog = (AlertDialog) getDialog();
			if (dialog != null)
				okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		}
		if (okButton != null) {
			okButton.setEnabled(b);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The Integer set is unboxed into an int array in HashSet iteration order, not in the
			// order of all.
			int size = selected.size();
			Object[] oarr = selected.toArray();
			int[] arr = new int[size];
			for (int i = 0; i < size; i++) {
				arr[i] = (Integer) oarr[i];
			}
			String str = ArrayUtils.intArrayToString(arr);
			// If the change listener vetoes the string, it is neither persisted nor announced.
			if (callChangeListener(str)) {
				if (shouldPersist()) {
					persistString(str);
				}
				notifyChanged();
			}
		} else {
			// Cancel discards the edits by rebuilding the set from the stored string, or from ""
			// when nothing is stored.
			String from = getPersistedString("");
			selectedFromValue(from);
		}
		PrefManagerHelper.get(getPreferenceManager()).onDialogVisibilityChanged(
				this, false);
	}

	private void selectedFromValue(String from) {
		selected.clear();
		int[] arr = ArrayUtils.stringToIntArray(
				StrUtils.isNullOrEmpty(from) ? null : from, all);
		for (int i = 0; i < arr.length; i++) {
			selected.add(arr[i]);
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// When restoring, the default string is only the fallback for a missing persisted
			// value.
			selectedFromValue(getPersistedString((String) defaultValue));
		} else {
			selectedFromValue((String) defaultValue);
		}
	}

	@Override
	public void onClick(View v) {
		if (selectAllButton == v) {
			// Select-all toggles the selection. With 8 entries all selected, it clears the set and
			// disables OK; otherwise it selects all 8 and enables OK.
			if (selected.size() == all.length) {
				selected.clear();
				setOkEnabled(false);
			} else {
				selected.clear();
				for (int i = 0; i < all.length; i++) {
					selected.add(all[i]);
				}
				setOkEnabled(true);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the tapped cell's check mark is updated; the grid is not redrawn.
		Holder holder = (Holder) Holder.obtain(view);
		int color = adapter.getItem(position);
		if (selected.contains(color)) {
			selected.remove(color);
		} else {
			selected.add(color);
		}
		holder.setChecked(selected.contains(color));
		// OK stays enabled only while at least one color is chosen.
		setOkEnabled(selected.size() > 0);
	}

	private int fixAlpha(int c) {
		// Forces full opacity, so 0x00FF0000 is shown as 0xFFFF0000.
		return c | 0xFF000000;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return all.length;
		}

		@Override
		public Integer getItem(int position) {
			return all[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when possible and otherwise inflates the grid item layout.
			Holder h = Holder.get(Holder.class, convertView, context, parent,
					R.layout.preference_color_multi_choice_grid_item);
			int color = getItem(position);
			h.setChecked(selected.contains(color));
			h.color.setImageResource(selectorResId);
			h.color.setBackgroundColor(fixAlpha(color));
			return h.root;
		}

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default becomes an empty string, which selectedFromValue turns into a null
		// value.
		return "";
	}

}
