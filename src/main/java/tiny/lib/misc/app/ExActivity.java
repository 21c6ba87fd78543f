/*
 * Base Activity that gives each instance an id kept across recreation, registers itself in
 * ExActivityStack, and tracks its paused and destroyed state for the stack's checks. onCreate
 * restores or generates the id before pushing, so a recreated activity updates its earlier stack
 * record instead of adding a new one. It then hands itself to ExDialogs, runs the
 * onBeforeApplyContent hook and applies the class-level content annotation. Each setContentView
 * overload runs view binding after the layout is in place, and finish drops the activity from the
 * stack. The remaining getters forward to the launching Intent and cope with it being absent.
 */
package tiny.lib.misc.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.annotation.BindMisc;
import tiny.lib.misc.annotation.BindMiscType;
import tiny.lib.misc.app.helpers.ExActivityHelper;
import tiny.lib.misc.ui.IExActionBar;

public class ExActivity extends Activity implements View.OnClickListener, IMiscActivity {
	/**
	 * Stays -1 until onCreate runs; any negative value means there is no id yet, and onCreate then
	 * generates one.
	 */
	protected int				activityInstanceId = -1;

	@NotNull
	public <T extends View> T findViewByIdEx(int resid)	{
		return (T)findViewById(resid);
	}

	@Nullable
	public <T extends View> T findViewByIdEx(@Nullable View rootView, int resid) {
		if(rootView == null)	{
			return null;
		}else	{
			return (T)rootView.findViewById(resid);
		}
	}

	/**
	 * Hidden views are set to GONE rather than INVISIBLE, so they also give up their layout space.
	 */
	public void setVisibility(@NotNull View v, boolean visible)	{
		if(visible)	{
			v.setVisibility(View.VISIBLE);
		}else	{
			v.setVisibility(View.GONE);
		}
	}

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The saved id is restored before the push. ExActivityStack.push then matches the record
		// from before recreation by class and id, and that record keeps its data map.
		if(savedInstanceState != null)	{
			activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
		}

		if(activityInstanceId < 0)	{
			activityInstanceId = ExActivityHelper.genInstanceId();
		}

		ExActivityStack.push(this);

		super.onCreate(savedInstanceState);
		ExDialogs.setActivity(this);

		// Subclass hook that runs after super.onCreate but before the class-level content layout
		// is applied.
		onBeforeApplyContent(savedInstanceState);

		ExActivityHelper.applyContentLayoutAnn(this);
	}

	@Override
	protected void onSaveInstanceState(@NotNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads, so the id survives recreation.
		outState.putInt("__exInstId__", activityInstanceId);
	}

	@Override
	public int getActivityInstanceId() {
		return activityInstanceId;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy. ExActivityStack.isLastOpenedActive reports a destroyed
		// activity as inactive.
		isDestroyed = true;
		super.onDestroy();
	}

	private boolean isDestroyed;
	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	@Override
	public void finish() {
		// The stack record is removed as soon as finish is called, before the platform tears the
		// activity down.
		ExActivityStack.remove(this);
		super.finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Binding runs only after the layout is set, so the views it looks up already exist. All
		// three overloads follow this same order.
		super.setContentView(layoutResID);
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

    /**
     * Starts as true, so the activity counts as paused until its first onResume.
     */
    private boolean isPaused = true;
	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	protected void onPause() {
        isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
        isPaused = false;
		super.onResume();
		// The activity registers itself with ExDialogs again on every resume, so the most recently
		// resumed activity is the one set there.
		ExDialogs.setActivity(this);
	}


	@BindMisc(BindMiscType.ContentView)
	protected View contentView;
	@BindMisc(BindMiscType.ExActionBar)
	protected IExActionBar	actionBar;
	@Override
	public void setTitle(CharSequence title)	{
		super.setTitle(title);
		// Nothing in this class assigns actionBar, so it may be null; the window title is updated
		// in every case.
		if(actionBar != null)	{
			actionBar.setTitle(title);
		}
	}

	@Nullable
	public String getAction() {
		// Every Intent getter below follows this pattern when there is no intent: object results
		// are null, getFlags gives 0, primitive getters return defaultValue, and hasExtra and
		// hasCategory return false.
		return getIntent() != null ? getIntent().getAction() : null;
	}

	@Nullable
	public boolean[] getBooleanArrayExtra(String name) {
		return getIntent() != null ? getIntent().getBooleanArrayExtra(name) : null;
	}

	public boolean getBooleanExtra(String name, boolean defaultValue) {
		return getIntent() != null ? getIntent().getBooleanExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public Bundle getBundleExtra(String name) {
		return getIntent() != null ? getIntent().getBundleExtra(name) : null;
	}

	@Nullable
	public byte[] getByteArrayExtra(String name) {
		return getIntent() != null ? getIntent().getByteArrayExtra(name) : null;
	}

	public byte getByteExtra(String name, byte defaultValue) {
		return getIntent() != null ? getIntent().getByteExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public Set<String> getCategories() {
		return getIntent() != null ? getIntent().getCategories() : null;
	}

	@Nullable
	public char[] getCharArrayExtra(String name) {
		return getIntent() != null ? getIntent().getCharArrayExtra(name) : null;
	}

	public char getCharExtra(String name, char defaultValue) {
		return getIntent() != null ? getIntent().getCharExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public CharSequence getCharSequenceExtra(String name) {
		return getIntent() != null ? getIntent().getCharSequenceExtra(name) : null;
	}

	@Nullable
	public Uri getData() {
		return getIntent() != null ? getIntent().getData() : null;
	}

	@Nullable
	public String getDataString() {
		return getIntent() != null ? getIntent().getDataString() : null;
	}

	@Nullable
	public double[] getDoubleArrayExtra(String name) {
		return getIntent() != null ? getIntent().getDoubleArrayExtra(name) : null;
	}

	public double getDoubleExtra(String name, double defaultValue) {
		return getIntent() != null ? getIntent().getDoubleExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public Bundle getExtras() {
		return getIntent() != null ? getIntent().getExtras() : null;
	}

	public int getFlags() {
		return getIntent() != null ? getIntent().getFlags() : 0;
	}

	@Nullable
	public float[] getFloatArrayExtra(String name) {
		return getIntent() != null ? getIntent().getFloatArrayExtra(name) : null;
	}

	public float getFloatExtra(String name, float defaultValue) {
		return getIntent() != null ? getIntent().getFloatExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public int[] getIntArrayExtra(String name) {
		return getIntent() != null ? getIntent().getIntArrayExtra(name) : null;
	}

	@Nullable
	public ArrayList<Integer> getIntegerArrayListExtra(String name) {
		return getIntent() != null ? getIntent().getIntegerArrayListExtra(name) : null;
	}

	public int getIntExtra(String name, int defaultValue) {
		return getIntent() != null ? getIntent().getIntExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public long[] getLongArrayExtra(String name) {
		return getIntent() != null ? getIntent().getLongArrayExtra(name) : null;
	}

	public long getLongExtra(String name, long defaultValue) {
		return getIntent() != null ? getIntent().getLongExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public String getPackage() {
		return getIntent() != null ? getIntent().getPackage() : null;
	}

	@Nullable
	public Parcelable[] getParcelableArrayExtra(String name) {
		return getIntent() != null ? getIntent().getParcelableArrayExtra(name) : null;
	}

	@Nullable
	public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
		return getIntent() != null ? getIntent().getParcelableArrayListExtra(name) : null;
	}

	@Nullable
	public <T extends Parcelable> T getParcelableExtra(String name) {
		return getIntent() != null ? getIntent().getParcelableExtra(name) : null;
	}

	@Nullable
	public Serializable getSerializableExtra(String name) {
		return getIntent() != null ? getIntent().getSerializableExtra(name) : null;
	}

	@Nullable
	public short[] getShortArrayExtra(String name) {
		return getIntent() != null ? getIntent().getShortArrayExtra(name) : null;
	}

	public short getShortExtra(String name, short defaultValue) {
		return getIntent() != null ? getIntent().getShortExtra(name, defaultValue) : defaultValue;
	}

	@Nullable
	public String[] getStringArrayExtra(String name) {
		return getIntent() != null ? getIntent().getStringArrayExtra(name) : null;
	}

	@Nullable
	public ArrayList<String> getStringArrayListExtra(String name) {
		return getIntent() != null ? getIntent().getStringArrayListExtra(name) : null;
	}

	@Nullable
	public String getStringExtra(String name) {
		return getIntent() != null ? getIntent().getStringExtra(name) : null;
	}

	public boolean hasExtra(String name) {
		return getIntent() != null && getIntent().hasExtra(name);
	}

	public boolean hasCategory(String category) {
		return getIntent() != null && getIntent().hasCategory(category);
	}


	/**
	 * Empty by default. It is called from onCreate between super.onCreate and the
	 * content-annotation step.
	 */
	protected void onBeforeApplyContent(Bundle savedInstanceState) {
	}

	/**
	 * Empty default so that subclasses can receive clicks by overriding it; the class already
	 * implements View.OnClickListener.
	 */
	@Override
	public void onClick(View v) {
	}
}
