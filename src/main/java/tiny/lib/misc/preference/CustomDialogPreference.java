/*
 * DialogPreference that hands its dialog content to an optional callback each time the dialog view
 * is bound, so callers can fill or wire up the view without subclassing. The callback is set
 * through the setter and runs after the default binding.
 */
package tiny.lib.misc.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedDeclaration")
public class CustomDialogPreference extends DialogPreference
{

	private OnBindPreferenceDialogView onBindPreferenceDialogView;

	public CustomDialogPreference(@NotNull Context context, @NotNull AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public CustomDialogPreference(@NotNull Context context, @NotNull AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Runs the default binding first so the callback sees the view already populated with the
	 * standard content.
	 */
	@Override
	protected void onBindDialogView(@NotNull View view) {
		super.onBindDialogView(view);
		if (onBindPreferenceDialogView != null) {
			onBindPreferenceDialogView.onBindPreferenceDialogView(this, view);
		}
	}

	public void setOnBindPreferenceDialogView(OnBindPreferenceDialogView onBindPreferenceDialogView) {
		this.onBindPreferenceDialogView = onBindPreferenceDialogView;
	}

	public OnBindPreferenceDialogView getOnBindPreferenceDialogView() {
		return onBindPreferenceDialogView;
	}

	@SuppressWarnings("UnusedDeclaration")
	public interface OnBindPreferenceDialogView
	{
		/**
		 * Receives this preference and the dialog view that was just bound.
		 */
		public void onBindPreferenceDialogView(Preference preference, View view);
	}

}
