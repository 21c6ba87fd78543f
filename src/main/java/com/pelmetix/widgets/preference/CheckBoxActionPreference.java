/*
 * A checkbox preference whose row is rebuilt so the stock preference view sits inside an inflated
 * layout beside a separate image action button. onCreateView wraps the default row and wires two
 * click targets: the row area toggles the checked state through the change listener, and the
 * button runs onActionClicked. onBindView picks up the button and sets its icon. Calls that change
 * the checked state, enabled state, listener or action flag all run updateActionButtonEnabled, so
 * the button's enabled, clickable and focusable state and its dimming filter follow
 * isActionButtonEnabled. The action calls a set listener, or otherwise opens the
 * DialogPreferenceGroup named by the dependant-category key.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.ColorMatrixUtils;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.widgets.R;

import tiny.lib.misc.app.ExViewHolder;

public class CheckBoxActionPreference extends CheckBoxPreference {

	/**
	 * Attribute names read in init: the icon resource for the button and the key of the group the
	 * action opens.
	 */
	public static final String ATTR_ACTION_ICON = "actionIcon";
	public static final String ATTR_DEPENDANT_CATEGORY = "dependantCategory";
	private ImageView mActionButton;
	private boolean mActionButtonEnabled;
	private Preference.OnPreferenceClickListener mActionButtonClickListener;
	private String mDependantCategory;
	private int mActionButtonIconRes;
	/**
	 * Shared by every instance and built once in the static block; applied to the icon whenever
	 * the button is disabled.
	 */
	private static ColorFilter disabledColorFilter;
	/**
	 * When set, onCreateView returns the stock row and onBindView skips the button, so
	 * mActionButton stays null. Call it before the first onCreateView, because a detached cached
	 * view is returned before this flag is checked.
	 */
	private boolean mDisableLayoutCustomization;
	private int selectorRes;

	private static class Holder extends ExViewHolder {
		ImageView actionButton;

		public Holder(View container) {
			super(container);
			actionButton = (ImageView) findViewById(R.id.checkbox_action_button);
		}
	}

	static {
		// The matrix gets a brightness factor of 0.8 from the library helper before it is wrapped
		// as a filter.
		ColorMatrix matrix = new ColorMatrix();
		ColorMatrixUtils.setBrightness(matrix, 0.8f);
		disabledColorFilter = new ColorMatrixColorFilter(matrix);
	}

	@SuppressWarnings("UnusedDeclaration")
	public CheckBoxActionPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	@SuppressWarnings("UnusedDeclaration")
	public CheckBoxActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	protected void disableLayoutCustomization() {
		mDisableLayoutCustomization = true;
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			Attrs.IAttrs at = Attrs.getExi(context, attrs);
			// The icon defaults to resource 0 when the attribute is absent, which leaves the
			// button without an image.
			mActionButtonIconRes = at.getResource(ATTR_ACTION_ICON, 0);
			mDependantCategory = at.getString(ATTR_DEPENDANT_CATEGORY);
		}
		// selectableItemBackground only exists as a theme attribute from Honeycomb on, so older
		// platforms use the plain list selector.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			selectorRes = android.R.drawable.list_selector_background;
		} else {
			selectorRes = StyledUtils.getReferenceResId(context,
					android.R.attr.selectableItemBackground);
		}
		// Only the flag takes effect here because no button is bound yet. The button still stays
		// disabled unless a dependant category or a listener is also present.
		setActionEnabled(true);
	}

	private View cachedView;

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A view that is still attached to a parent cannot be added again, so it is reused only
		// once it is detached.
		if (cachedView != null && cachedView.getParent() == null) {
			return cachedView;
		}
		ViewGroup defView = (ViewGroup) super.onCreateView(parent);
		if (mDisableLayoutCustomization) {
			return defView;
		}
		Context context = parent.getContext();
		{
			// The default row's widget frame, if any, is removed so the default row can be nested
			// in the custom layout.
			View widgetFrame = defView.findViewById(android.R.id.widget_frame);
			if (widgetFrame != null) {
				ViewGroup parentWidgetFrame = (ViewGroup) widgetFrame
						.getParent();
				parentWidgetFrame.removeViewInLayout(widgetFrame);
			}
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.preference_checkbox_action, parent, false);
		ViewGroup container = (ViewGroup) view
				.findViewById(R.id.checkbox_action_container);
		container.addView(defView);
		View checkboxActionButton = view
				.findViewById(R.id.checkbox_action_button);
		// setBackgroundResource resets padding, so restore it afterwards
		int left = checkboxActionButton.getPaddingLeft();
		int top = checkboxActionButton.getPaddingTop();
		int right = checkboxActionButton.getPaddingRight();
		int bottom = checkboxActionButton.getPaddingBottom();
		checkboxActionButton.setBackgroundResource(selectorRes);
		checkboxActionButton.setPadding(left, top, right, bottom);

		checkboxActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onActionClicked();
			}
		});

		// The row area gets the same selector and routes taps to onCheckBoxClicked.
		View checkboxActionPref = view.findViewById(R.id.checkbox_action_pref);
		checkboxActionPref.setBackgroundResource(selectorRes);
		checkboxActionPref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCheckBoxClicked();
			}
		});
		cachedView = view;
		// Wrapping the view in a Holder lets onBindView fetch the button with Holder.obtain.
		return new Holder(cachedView).root;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (mDisableLayoutCustomization) {
			return;
		}
		// The cast assumes the view came from the customized onCreateView above.
		Holder h = (Holder) Holder.obtain(view);
		mActionButton = h.actionButton;
		mActionButton.setImageResource(mActionButtonIconRes);
		updateActionButtonEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateActionButtonEnabled();
	}

	/**
	 * The candidate value is the inverse of the current one: unchecked gives true. It is applied
	 * only if the change listener accepts it.
	 */
	protected void onCheckBoxClicked() {
		boolean isChecked = !isChecked();
		if (callChangeListener(isChecked)) {
			setChecked(isChecked);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		updateActionButtonEnabled();
	}

	/**
	 * A set listener takes priority. The dependant category is used only when there is no
	 * listener, and nothing happens unless the key resolves to a DialogPreferenceGroup, which is
	 * given this preference's title before it is shown.
	 */
	protected void onActionClicked() {
		if (mActionButtonClickListener != null) {
			mActionButtonClickListener.onPreferenceClick(this);
		} else {
			if (mDependantCategory != null) {
				PreferenceManager pm = getPreferenceManager();
				Preference pref = pm.findPreference(mDependantCategory);
				if (pref instanceof DialogPreferenceGroup) {
					DialogPreferenceGroup g = (DialogPreferenceGroup) pref;
					g.setTitle(getTitle());
					g.showDialog();
				}
				return;
			}
		}
	}

	/**
	 * The id is stored for later binds and applied at once if a button is already bound.
	 */
	public void setActionIcon(int pResId) {
		mActionButtonIconRes = pResId;
		if (mActionButton != null)
			mActionButton.setImageResource(pResId);
	}

	public void setActionEnabled(boolean pEnabled) {
		mActionButtonEnabled = pEnabled;
		updateActionButtonEnabled();
	}

	/**
	 * For example, with the flag on and the preference enabled but no category and no listener,
	 * this returns false.
	 */
	protected boolean isActionButtonEnabled() {
		return mActionButtonEnabled
				&& isEnabled()
				&& (mDependantCategory != null || mActionButtonClickListener != null);
	}

	/**
	 * Setting a listener also sets the flag. Passing null turns the flag off, which disables the
	 * button even when a dependant category is set.
	 */
	public void setActionClickListener(Preference.OnPreferenceClickListener pl) {
		mActionButtonClickListener = pl;
		mActionButtonEnabled = pl != null;
		updateActionButtonEnabled();
	}

	public Preference.OnPreferenceClickListener getActionClickListener() {
		return mActionButtonClickListener;
	}

	protected void updateActionButtonEnabled() {
		boolean enabled = isActionButtonEnabled();
		// Before the first bind this only recomputes; onBindView applies the state once the button
		// exists.
		if (mActionButton != null) {
			mActionButton.setEnabled(enabled);
			mActionButton.setClickable(enabled);
			mActionButton.setFocusable(enabled);
			if (!enabled) {
				mActionButton.setColorFilter(disabledColorFilter);
			} else {
				mActionButton.setColorFilter(null);
			}
		}
	}

}
