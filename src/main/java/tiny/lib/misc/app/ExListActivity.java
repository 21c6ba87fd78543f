/*
 * Base ListActivity that gives each instance a numeric ID that survives state saving, tracks its
 * own paused and destroyed flags, and runs annotation-driven binding from ExActivityHelper at
 * fixed points. onCreate resolves the ID, pushes the activity onto ExActivityStack, passes it to
 * ExDialogs, calls the onBeforeApplyContent hook and then applies the content layout annotation.
 * Every setContentView overload then runs view binding, and finish takes the activity off the
 * stack again. The actionBar and contentView fields are filled through their BindMisc annotations,
 * and setTitle forwards to actionBar once it is set. The Intent-style getters read from
 * getIntent() and fall back to null, zero, false or the caller's default when there is no intent.
 */
package tiny.lib.misc.app;

import android.app.ListActivity;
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

public class ExListActivity extends ListActivity implements View.OnClickListener, IMiscActivity {

    /**
     * No code here assigns this field; it is left to the BindMisc binding, which is why setTitle
     * checks it for null.
     */
    @BindMisc(BindMiscType.ExActionBar)
    protected IExActionBar actionBar;

    @BindMisc(BindMiscType.ContentView)
    protected View contentView;

    /**
     * -1 means "not assigned yet". onCreate replaces any negative value, and onSaveInstanceState
     * stores the value under "__exInstId__" so that a recreated activity keeps the same ID.
     */
    protected int activityInstanceId = -1;
    private boolean isDestroyed;
    /**
     * Starts as true, so the activity reports itself paused from construction until its first
     * onResume.
     */
    private boolean isPaused = true;

    /**
     * The cast is unchecked and is made to whatever view type the caller assigns the result to.
     * With TextView t = findViewByIdEx(id) where the view is really a Button, the
     * ClassCastException is thrown at that assignment, not inside this method.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdEx(int resId) {
        return (T) findViewById(resId);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdEx(@Nullable View view, int resId) {
        // A null parent gives null instead of throwing, so the result of an earlier lookup can be
        // passed straight in.
        if (view == null)
            return null;
        return (T) view.findViewById(resId);
    }

    public void setVisibility(@NotNull View view, boolean visible) {
        // Hidden views use GONE, so they also give up their layout space rather than only becoming
        // invisible.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads back the ID written by onSaveInstanceState. The default of -1 covers a bundle that
        // lacks the key.
        if (savedInstanceState != null)
            activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
        // Trace: on first launch there is no bundle and the field is still -1, so a new ID is
        // generated. After recreation, a stored 7 is not negative and is kept as it is.
        if (activityInstanceId < 0)
            activityInstanceId = ExActivityHelper.genInstanceId();

        // The stack entry is added before super.onCreate; the matching removal is in finish.
        ExActivityStack.push(this);

        super.onCreate(savedInstanceState);
        ExDialogs.setActivity(this);

        // The hook runs after super.onCreate and ExDialogs.setActivity but before the content
        // layout annotation is applied. A subclass can therefore set up anything that has to exist
        // before the layout is set.
        onBeforeApplyContent(savedInstanceState);
        ExActivityHelper.applyContentLayoutAnn(this);
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {
        // for override
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the ID would be regenerated on every
        // recreation.
        outState.putInt("__exInstId__", activityInstanceId);
    }

    @Override
    public int getActivityInstanceId() {
        return activityInstanceId;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so code reached during the base teardown already
        // sees the activity as destroyed.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void finish() {
        // Removal from ExActivityStack happens before the platform finish runs, undoing the push
        // made in onCreate.
        ExActivityStack.remove(this);
        super.finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each of the three overloads runs view binding only after the base call, so the annotated
        // view fields are resolved against the hierarchy that has just been set.
        super.setContentView(layoutResID);
        ExActivityHelper.applyBindViewAnn(this, null, ExListActivity.class);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ExActivityHelper.applyBindViewAnn(this, null, ExListActivity.class);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ExActivityHelper.applyBindViewAnn(this, null, ExListActivity.class);
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onPause() {
        // The flag is set before super.onPause, so isPaused already reports true during the base
        // pause handling.
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        // ExDialogs.setActivity is called on every resume as well as in onCreate, so the activity
        // that resumed last is the one passed to it.
        ExDialogs.setActivity(this);
    }

    /**
     * Empty handler. The class implements View.OnClickListener so that a subclass can override
     * this and register the activity itself as a click listener.
     */
    @Override
    public void onClick(View v) {
        // for override
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // When no binding has set actionBar, only the window title changes.
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    // duplicated methods of Intent to make intent data obtaining easier

    @Nullable
    public String getAction() {
        // All the getters below follow one rule when getIntent() returns null: object and array
        // getters return null, hasExtra and hasCategory return false, getFlags returns 0, and
        // primitive getters return the caller's defaultValue.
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
        // The explicit type argument passes the caller's T through to Intent, so the call site
        // needs no cast.
        return getIntent() != null ? getIntent().<T>getParcelableArrayListExtra(name) : null;
    }

    @Nullable
    public <T extends Parcelable> T getParcelableExtra(String name) {
        return getIntent() != null ? getIntent().<T>getParcelableExtra(name) : null;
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
        // Returns false both when there is no intent and when the intent lacks the key.
        return getIntent() != null && getIntent().hasExtra(name);
    }

    public boolean hasCategory(String category) {
        return getIntent() != null && getIntent().hasCategory(category);
    }

}
