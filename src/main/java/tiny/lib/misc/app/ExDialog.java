/*
 * Dialog base class that routes the platform's dismiss, cancel, key and show callbacks through
 * itself, forwarding each to a listener stored by its own setters. onCreate runs the
 * onBeforeApplyContent hook, applies the content layout annotation, then registers itself as the
 * superclass listener. Each setContentView variant re-applies view binding annotations after the
 * content is set.
 */
package tiny.lib.misc.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.annotation.BindMisc;
import tiny.lib.misc.annotation.BindMiscType;
import tiny.lib.misc.app.helpers.ExActivityHelper;

public class ExDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
		DialogInterface.OnKeyListener, DialogInterface.OnShowListener {
	static final private boolean DEBUG = false;

	private DialogInterface.OnDismissListener mOnDismissListener;
	private DialogInterface.OnCancelListener mOnCancelListener;
	private DialogInterface.OnKeyListener mOnKeyListener;
	private DialogInterface.OnShowListener mOnShowListener;

	@BindMisc(BindMiscType.ContentView)
	protected View contentView;

	public ExDialog(@NotNull Context context, int theme) {
		super(context, theme);
	}
	
	public ExDialog(@NotNull Context context) {
		super(context);
	}

	protected ExDialog(@NotNull Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * The result is cast to whatever type the caller assigns, so a wrong type shows up as a
	 * ClassCastException at the call site.
	 */
	@NotNull
	public <T extends View> T findViewByIdEx(int id) {
		return (T) findViewById(id);
	}

	@Nullable
	public <T extends View> T findViewByIdEx(@Nullable View view, int id) {
		return (view == null) ? null : (T) view.findViewById(id);
	}

	/**
	 * Hidden views use GONE, so they also give up their layout space.
	 */
	public void setVisibility(@NotNull View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the content layout annotation is applied, so subclasses can prepare state
		// first.
		onBeforeApplyContent(savedInstanceState);
		
		ExActivityHelper.applyContentLayoutAnn(this);

		// These call the superclass setters directly because this class overrides them to only
		// store the caller's listener. Registering itself lets listeners set before or after
		// creation still be forwarded.
		super.setOnDismissListener(this);
		super.setOnCancelListener(this);
		super.setOnKeyListener(this);
		super.setOnShowListener(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binding runs after the content is set so the views to bind already exist.
		ExActivityHelper.applyBindViewAnn(this, null, ExActivity.class);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ExActivityHelper.applyBindViewAnn(this, null, ExActivity.class);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		ExActivityHelper.applyBindViewAnn(this, null, ExActivity.class);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel(dialog);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, @NotNull KeyEvent event) {
		// With no listener the key is reported as not handled, leaving the dialog's default key
		// handling in place.
		boolean ret = false;
		if (mOnKeyListener != null) {
			ret = mOnKeyListener.onKey(dialog, keyCode, event);
		}

		return ret;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (mOnShowListener != null) {
			mOnShowListener.onShow(dialog);
		}
	}

	/**
	 * Stores the listener only; the dialog itself stays registered with the superclass and
	 * forwards to it.
	 */
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		mOnCancelListener = listener;
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	@Override
	public void setOnShowListener(OnShowListener listener) {
		mOnShowListener = listener;
	}

	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		mOnKeyListener = listener;
	}
	

	protected void onBeforeApplyContent(Bundle savedInstanceState) {
		
	}

}
