/*
 * A preference group that keeps its inflated children in its own list, draws nothing in the main
 * list, and shows those children in a dialog when showDialog is called. Children can be hidden
 * from that dialog by preference, key or key resource. If the only child is a visible
 * DialogPreference, its own dialog is opened through reflection instead. Otherwise MyDialog lists
 * the visible children on a temporary PreferenceScreen and, on dismissal, reports the last child
 * change to the group's change listener.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import tiny.lib.misc.app.ExDialogs;
import tiny.lib.misc.ui.LPH;
import tiny.lib.misc.utils.Reflector;
import tiny.lib.misc.utils.StrUtils;

/**
 * Preference group whose children are shown in a dialog
 *
 */
public class DialogPreferenceGroup extends PreferenceGroup implements IHiddenPreferences {

	/**
	 * Children in inflation order; getAllPreferenceCount and getAllPreference expose this list,
	 * while getPreferenceCount reports 0.
	 */
	ArrayList<Preference> mPrefs = new ArrayList<Preference>();
	/**
	 * Children left out of the dialog; hiding does not remove them from mPrefs, so findPreference
	 * and getAllPreference still reach them.
	 */
	HashSet<Preference> mHidePrefs = new HashSet<Preference>();

	public DialogPreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogPreferenceGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A bare view with the widget_frame id stands in for the row, and onBindView sets it GONE,
		// so the group takes no space in the list.
		View v = new View(parent.getContext());
		v.setId(android.R.id.widget_frame);
		return v;
	}

	@Override
	protected void onBindView(View view) {
		view.setVisibility(View.GONE);
	}

	public void setHidePref(Preference pref, boolean hide) {
		if (hide)
			mHidePrefs.add(pref);
		else
			mHidePrefs.remove(pref);
	}
	 
	public void setHidePref(String prefKey, boolean hide) {
		Preference pref = findPreference(prefKey);
		
		if (pref == null)
			return;
		
		setHidePref(pref, hide);
	};

	public void setHidePref(int keyRes, boolean hide) {
		if (keyRes == 0)
			return;

		setHidePref(getContext().getString(keyRes), hide);
	};
	
	@Override
	public void addItemFromInflater(Preference preference) {
		// Overrides the base behavior so inflated children are collected only in mPrefs.
		mPrefs.add(preference);
	}
	
	public void showDialog() {
		// The shortcut needs exactly one child that is a DialogPreference and not hidden; a group
		// holding one visible DateTimePreference opens that picker directly.
		if (mPrefs.size() == 1 && mPrefs.get(0) instanceof DialogPreference
				&& !mHidePrefs.contains(mPrefs.get(0))) {
			DialogPreference pref = (DialogPreference) mPrefs.get(0);
			
			// A child never attached has no PreferenceManager, so the group's manager is handed to
			// it through onAttachedToHierarchy before its dialog is shown.
			if (pref.getPreferenceManager() == null)
				Reflector.findMethod(pref.getClass(), "onAttachedToHierarchy", 
						PreferenceManager.class).invoke(pref, getPreferenceManager());
			
			Reflector.M method = Reflector.findMethod(pref.getClass(), "showDialog", 
					Bundle.class);
			// If showDialog(Bundle) is not found, control falls through to the group dialog.
			if (method != Reflector.NO_METHOD) {
				method.invoke(pref, (Bundle)null);
				return;
			}
		}
		// Created once and reused; MyDialog's show and dismiss report visibility through it.
		if (prefHelper == null)
			prefHelper = new PrefManagerHelper(getPreferenceManager());
		
		new MyDialog(getContext()).show();
	}

	private PrefManagerHelper prefHelper; 
	
	@Override
	public Preference findPreference(CharSequence key) {
		// Searches its own children first, comparing keys as strings, and only then the base
		// group; a null key returns null without searching.
		Preference p = null;
		
		if (key != null) {
			String keyStr = key.toString();
			for (Preference pref : mPrefs) {
				if (pref.hasKey() && StrUtils.equals(pref.getKey(), keyStr)) {
					p = pref;
					break;
				}
			}
			
			if (p == null)
				p = super.findPreference(key);
		}
		
		return p;
	}

	@Override
	public int getAllPreferenceCount() {
		return mPrefs.size();
	}

	@Override
	public Preference getAllPreference(int index) {
		return mPrefs.get(index);
	}

	@Override
	public int getPreferenceCount() {
		return 0;
	}

	private class AdapterWrapper extends BaseAdapter {

		private ListAdapter base;

		public AdapterWrapper(ListAdapter base) {
			this.base = base;
		}

		@Override
		public int getCount() {
			return base.getCount();
		}

		@Override
		public Object getItem(int position) {
			return base.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return base.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return base.getView(position, convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return base.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return base.getItemViewType(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			base.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			base.unregisterDataSetObserver(observer);
		}
	}
	private class FixedSizeListView extends ListView {
		public FixedSizeListView(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			setLayoutParams(LPH.LPHFrame.frame(w, h).get());
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	private class MyDialog extends AlertDialog implements DialogInterface.OnDismissListener, OnPreferenceChangeListener {
		private FixedSizeListView lv;
		private Preference lastChangedPref;
		private Object lastChangedPrefValue;
		private PreferenceScreen prefScreen;

		public MyDialog(Context context) {
			super(context, ExDialogs.ExAlertDialog.defaultThemeDark);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTitle(DialogPreferenceGroup.this.getTitle());
			setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (OnClickListener)null);
			setOnDismissListener(this);

			// A fresh screen is built on each creation, and each visible child gets this dialog as
			// its change listener, replacing any listener set before.
			prefScreen = DialogPreferenceGroup.this.getPreferenceManager().createPreferenceScreen(getContext());

			for (Preference pref : mPrefs) {
				if (mHidePrefs.contains(pref)) 
					continue;
				
				prefScreen.addItemFromInflater(pref);
				pref.setOnPreferenceChangeListener(this);
			}

			lv = new FixedSizeListView(getContext());
			lv.setAdapter(prefScreen.getRootAdapter());
			lv.setOnItemClickListener(prefScreen);

			Reflector.findMethod(prefScreen.getClass(), "onAttachedToActivity").invoke(prefScreen);

			setView(lv);

			super.onCreate(savedInstanceState);
		}


		@Override
		public void onDismiss(DialogInterface dialog) {
			prefHelper.onDialogVisibilityChanged(DialogPreferenceGroup.this, false);
			
			// Only the last change reaches the group listener: if two children change, the earlier
			// value is lost, and the listener's return value is ignored.
			if (lastChangedPref != null)
				DialogPreferenceGroup.this.callChangeListener(lastChangedPrefValue);
		}


		@Override
		public void show() {
			prefHelper.onDialogVisibilityChanged(DialogPreferenceGroup.this, true);
			super.show();
		}

		public void detach() {
			prefScreen.removeAll();
			prefScreen = null;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			lastChangedPref = preference;
			lastChangedPrefValue = newValue;

			// Returning true lets each child accept its new value; the group listener is consulted
			// only after the dialog closes.
			return true;
		}
	}

	/**
	 * Orders layouts by class name, then layout resource, then widget layout resource; equal
	 * triples compare as 0.
	 */
	private static class PreferenceLayout implements Comparable<PreferenceLayout> {
		private int resId;
		private int widgetResId;
		private String name;

		@Override
		public int compareTo(PreferenceLayout another) {
			int result = name.compareTo(another.name);
			if (result == 0) {
				if (resId == another.resId) {
					if (widgetResId == another.widgetResId)
						result = 0;
					else
						result = widgetResId - another.widgetResId;
				}
				else
					result = resId - another.resId;
			}
			return result;
		}
	}

	private class MyAdapter extends BaseAdapter {
		ArrayList<PreferenceLayout> mPreferenceLayouts;
		PreferenceLayout mTempPreferenceLayout = new PreferenceLayout();

		private PreferenceLayout createPreferenceLayout(Preference preference,
				PreferenceLayout in) {
			PreferenceLayout pl = in != null ? in : new PreferenceLayout();
			pl.name = preference.getClass().getName();
			pl.resId = preference.getLayoutResource();
			pl.widgetResId = preference.getWidgetLayoutResource();
			return pl;
		}

		private void addPreferenceClassName(Preference preference) {
			final PreferenceLayout pl = createPreferenceLayout(preference, null);
			// binarySearch needs mPreferenceLayouts kept sorted by compareTo; a miss returns
			// -(insertion point) - 1, so -3 becomes position 2, keeping the list sorted and free
			// of duplicates.
			int insertPos = Collections.binarySearch(mPreferenceLayouts, pl);

			if (insertPos < 0) {
				// Insert value if the layout does not exist yet
				insertPos = -insertPos - 1;
				mPreferenceLayouts.add(insertPos, pl);
			}
		}
		@Override
		public int getCount() {
			return mPrefs.size();
		}

		@Override
		public Preference getItem(int position) {  
			return mPrefs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Preference pref = getItem(position);
			// reuse the convert view only if it was created for the same preference
			View view = pref.getView(convertView != null && !Integer.valueOf(pref.hashCode()).equals(convertView.getTag()) 
					? null : convertView, parent);
			// The tag records which preference built the view, so the check above refuses a
			// recycled view from another preference.
			view.setTag(Integer.valueOf(pref.hashCode()));
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, matching getViewTypeCount, so a view is recycled
			// only for the same row.
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return mPrefs.size();
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).isEnabled();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
}
