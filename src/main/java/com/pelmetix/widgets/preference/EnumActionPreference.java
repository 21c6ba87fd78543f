/*
 * Adds an action button, or a progress spinner in its place, to the widget area of an enum
 * preference. The button is enabled only when the action is allowed, the preference is enabled,
 * and there is a target: a listener or a dependantCategory key from XML. A click calls the
 * listener if one is set. Otherwise it looks up the category by key and, if that is a
 * DialogPreferenceGroup, gives it this title and opens its dialog. Each setter that changes this
 * state calls updateActionButtonEnabled, which also switches between button and progress.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.preference.EnumPreference;
import com.pelmetix.lib.utils.Attrs;
import com.pelmetix.lib.utils.ColorMatrixUtils;
import com.pelmetix.lib.utils.StyledUtils;
import com.pelmetix.widgets.R;

/**
 * Enumeration preference with an additional action button in its widget.
 * <p>
 * The action button calls the action click listener if one is set, otherwise
 * it opens the dialog of the dependant category.
 * 
 * @see Preference
 */
public class EnumActionPreference extends EnumPreference {
	public final static String ATTR_DEPENDANT_CATEGORY = "dependantCategory";

	/**
	 * Shared by all instances and applied to the icon while the button is disabled, with
	 * brightness set to 0.8.
	 */
	private static ColorFilter disabledColorFilter = new ColorMatrixColorFilter(new ColorMatrix() {
		{
			ColorMatrixUtils.setBrightness(this, 0.8f);
		}
	});

	private ImageView mActionButtonImageView;
	private ProgressBar mActionProgress;

	private int mActionButtonIconRes;
	private boolean mActionButtonEnabled, mShowProgress;
	private OnPreferenceClickListener mActionButtonClickListener;
	private View mActionButton, mActionContainer;

	private int selectorRes;
	private String mDependantCategory;
	/**
	 * Last view built by onCreateView, reused while it has no parent.
	 */
	private View cachedView;

	public EnumActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			final Attrs.IAttrs attributeSet = Attrs.getExi(context, attrs);
			// The actionIcon attribute defaults to resource 0.
			mActionButtonIconRes = attributeSet.getResource("actionIcon", 0);
			mDependantCategory = attributeSet.getString(ATTR_DEPENDANT_CATEGORY);
		}
		selectorRes = StyledUtils.getBackgroundSelectorResId(context);
		// Only allows the action; actual enabling also needs the conditions in
		// isActionButtonEnabled.
		setActionEnabled(true);
		setWidgetLayoutResource(R.layout.preference_action_widget);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The cached view is reused only when detached; if it is still attached, a new one is
		// built, because a view cannot have two parents.
		if (cachedView != null && cachedView.getParent() == null) {
			return cachedView;
		}

		View view = super.onCreateView(parent);
		// Clears right padding and keeps the other three.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
		final View button = view.findViewById(R.id.action_button);
		button.setBackgroundResource(selectorRes);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClicked();
			}
		});
		cachedView = view;
		return cachedView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// References are refreshed on every bind, so later updates act on the views currently
		// shown.
		mActionContainer = view.findViewById(R.id.action_widget);
		mActionButton = view.findViewById(R.id.action_button);
		mActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClicked();
			}
		});
		mActionButtonImageView = (ImageView) mActionButton.findViewById(R.id.action_button_iv);
		mActionButtonImageView.setImageResource(mActionButtonIconRes);
		mActionProgress = (ProgressBar) view.findViewById(R.id.progress);
		updateActionButtonEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The button's state depends on isEnabled(), so it is recomputed here.
		updateActionButtonEnabled();
	}

	public void setActionIcon(int icon) {
		mActionButtonIconRes = icon;
		if (mActionButtonImageView != null) {
			mActionButtonImageView.setImageResource(icon);
		}
	}

	public void setActionEnabled(boolean enabled) {
		mActionButtonEnabled = enabled;
		updateActionButtonEnabled();
	}

	public void setOnActionClickListener(OnPreferenceClickListener onActionClickListener) {
		mActionButtonClickListener = onActionClickListener;
		updateActionButtonEnabled();
	}

	protected boolean isActionButtonEnabled() {
		// All three conditions must hold. For example, an allowed action on an enabled preference
		// with neither listener nor category stays disabled.
		return mActionButtonEnabled && isEnabled() && (mDependantCategory != null || mActionButtonClickListener != null);
	}

	private void updateActionButtonEnabled() {
		final boolean isEnabled = isActionButtonEnabled();
		// In progress mode the whole action container is hidden and the spinner shown.
		final boolean showButton = !mShowProgress;
		// Does nothing before the first bind; onBindView applies the state then.
		if (mActionButton != null) {
			mActionButton.setEnabled(isEnabled);
			if (mActionButtonImageView != null) {
				mActionButtonImageView.setColorFilter(isEnabled ? null : disabledColorFilter);
			}

			if (mActionContainer != null) {
				mActionContainer.setVisibility(showButton ? View.VISIBLE : View.GONE);
			}
			if (mActionProgress != null) {
				mActionProgress.setVisibility(showButton ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void onClick() {
		super.onClick();
	}

	protected void onActionClicked() {
		// A set listener takes priority over the dependant category.
		if (mActionButtonClickListener != null) {
			mActionButtonClickListener.onPreferenceClick(this);
		} else if (mDependantCategory != null) {
			final Preference preference = getPreferenceManager().findPreference(mDependantCategory);
			// A missing key or any other preference type is ignored, since instanceof is false for
			// null.
			if (preference instanceof DialogPreferenceGroup) {
				DialogPreferenceGroup group = (DialogPreferenceGroup) preference;
				group.setTitle(getTitle());
				group.showDialog();
			}
		}
	}

	public void setProgress(boolean progress) {
		mShowProgress = progress;
		updateActionButtonEnabled();
	}
}
