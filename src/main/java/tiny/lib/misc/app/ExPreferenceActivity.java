/*
 * Base PreferenceActivity with the same instance-ID handling, pause and destroy tracking,
 * ExActivityStack and ExDialogs calls and view binding as the list variant, plus preference
 * handling. onCreate runs onBeforeApplyContent and the content layout annotation, then
 * ExActivityHelper.applyPreferencesXml and the onAfterApplyPreferencesXml hook.
 * reloadPreferencesXml clears the screen and repeats those last two steps. Each
 * addPreferencesFrom* call is followed by preference binding, and each setContentView is followed
 * by the onBeforeApplyBindView hook and then view binding. Helper methods walk the preference tree
 * to attach click or change listeners and to remove a preference. The Intent-style getters fall
 * back to null, zero, false or the caller's default when there is no intent.
 */
package tiny.lib.misc.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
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

public class ExPreferenceActivity extends PreferenceActivity implements View.OnClickListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, IMiscActivity {

    @BindMisc(BindMiscType.ExActionBar)
    protected IExActionBar actionBar;

    @BindMisc(BindMiscType.ContentView)
    protected View contentView;

    /**
     * -1 means "not assigned yet". The value is stored under "__exInstId__" across recreation, and
     * onCreate replaces it when it is negative.
     */
    protected int activityInstanceId = -1;
    private boolean isDestroyed;
    /**
     * Starts as true, so the activity reports itself paused until its first onResume.
     */
    private boolean isPaused = true;

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdEx(int resId) {
        // The cast is unchecked and is made to the caller's expected view type. A mismatch throws
        // ClassCastException at the caller's assignment.
        return (T) findViewById(resId);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdEx(@Nullable View view, int resId) {
        // A null parent gives null instead of throwing.
        if (view == null)
            return null;
        return (T) view.findViewById(resId);
    }

    public void setVisibility(@NotNull View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null)
            activityInstanceId = savedInstanceState.getInt("__exInstId__", -1);
        // Example: with no bundle the field stays -1, so a new ID is generated. A bundle holding 3
        // keeps the ID at 3.
        if (activityInstanceId < 0)
            activityInstanceId = ExActivityHelper.genInstanceId();

        // The push happens before super.onCreate; the removal is in finish.
        ExActivityStack.push(this);

        super.onCreate(savedInstanceState);
        ExDialogs.setActivity(this);

        // The order is fixed: hook, content layout, preferences XML, then
        // onAfterApplyPreferencesXml. The after-hook therefore runs on whatever the XML step put
        // on the screen and can look it up with findPreference.
        onBeforeApplyContent(savedInstanceState);
        ExActivityHelper.applyContentLayoutAnn(this);

        ExActivityHelper.applyPreferencesXml(this);
        onAfterApplyPreferencesXml();
    }

    protected void onBeforeApplyContent(Bundle savedInstanceState) {
        // for override
    }

    protected void onAfterApplyPreferencesXml() {
        // for override
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate.
        outState.putInt("__exInstId__", activityInstanceId);
    }

    @Override
    public int getActivityInstanceId() {
        return activityInstanceId;
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy, so the base teardown already sees it.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void finish() {
        // The activity leaves ExActivityStack before the platform finish runs.
        ExActivityStack.remove(this);
        super.finish();
    }

    /**
     * Clears the preference screen and applies the preferences XML again.
     */
    protected void reloadPreferencesXml() {
        // The current screen is emptied first so that applying the XML again does not add a second
        // copy of each preference beside the old ones. When there is no screen yet, the clear is
        // skipped.
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null)
            prefScreen.removeAll();

        ExActivityHelper.applyPreferencesXml(this);
        // The after-hook runs again so that whatever a subclass sets up there is applied to the
        // new preference objects.
        onAfterApplyPreferencesXml();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Between the base call and view binding, onBeforeApplyBindView lets a subclass act on the
        // new hierarchy before the annotated view fields are filled. All three overloads keep this
        // order.
        onBeforeApplyBindView();
        ExActivityHelper.applyBindViewAnn(this, null, ExPreferenceActivity.class);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onBeforeApplyBindView();
        ExActivityHelper.applyBindViewAnn(this, null, ExPreferenceActivity.class);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onBeforeApplyBindView();
        ExActivityHelper.applyBindViewAnn(this, null, ExPreferenceActivity.class);
    }

    protected void onBeforeApplyBindView() {
        // for override
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected void onPause() {
        // The flag is set before super.onPause, so it is already true during the base pause
        // handling.
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
        // This call runs on every resume as well as in onCreate, so the activity resumed last is
        // the one given to ExDialogs.
        ExDialogs.setActivity(this);
    }

    /**
     * Empty handler for subclasses that register the activity itself as a click listener.
     */
    @Override
    public void onClick(View v) {
        // for override
    }

    /**
     * Called when preference is clicked
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceClick(Preference preference) {
        // Returning false reports the click as not handled, so the preference's remaining click
        // handling goes on.
        return false;
    }

    /**
     * Called on preference value changed
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false makes the preference reject newValue and keep its old value. A subclass
        // registered as a change listener must return true for edits to be stored.
        return false;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // When no binding has set actionBar, only the window title changes.
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(@NotNull String key) {
        // The cast is unchecked and is made to the caller's Preference subtype. A mismatch throws
        // ClassCastException at the caller's assignment.
        return (T) super.findPreference(key);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(int keyResId) {
        // The key is the text of the string resource, so keyResId must name the same string that
        // the preference XML uses as its key.
        return (T) super.findPreference(getString(keyResId));
    }

    public void setOnPreferenceClickListener(@NotNull PreferenceGroup rootPrefGr, @NotNull Preference.OnPreferenceClickListener listener) {
        // Only the direct children of rootPrefGr receive the listener. The group itself and the
        // children of any nested groups are not visited.
        int count = rootPrefGr.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = rootPrefGr.getPreference(i);
            preference.setOnPreferenceClickListener(listener);
        }
    }

    public void setOnPreferenceClickListenerForAll(@NotNull Preference.OnPreferenceClickListener listener) {
        PreferenceScreen prefScreen = getPreferenceScreen();
        // This covers every top-level item and, through the helper above, the direct children of
        // each top-level group; items two group levels down are not reached. getPreferenceScreen()
        // is dereferenced without a check, so a screen must already exist.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = prefScreen.getPreference(i);
            if (preference instanceof PreferenceGroup)
                setOnPreferenceClickListener((PreferenceGroup)preference, listener);
            preference.setOnPreferenceClickListener(listener);
        }
    }

    public void removePreference(Preference preference) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The search is depth first. For each top-level group, a matching descendant is first
        // removed from wherever it sits below that group, and then the item itself is compared.
        // Matching uses object identity, not the key.
        int count = preferenceScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference prefItem = preferenceScreen.getPreference(i);
            if (prefItem instanceof PreferenceGroup)
                removePreference(preference, (PreferenceGroup)prefItem);
            if (prefItem == preference) {
                preferenceScreen.removePreference(prefItem);
                // Stopping right after the removal keeps the loop from reading indices that have
                // shifted while count still holds the old size.
                break;
            }
        }
    }

    public void removePreference(Preference preference, @NotNull PreferenceGroup prefGroup) {
        // The same search runs inside prefGroup and recurses into nested groups at any depth. A
        // match is removed from the group that directly holds it.
        int count = prefGroup.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference prefItem = prefGroup.getPreference(i);
            if (prefItem instanceof PreferenceGroup)
                removePreference(preference, (PreferenceGroup)prefItem);
            if (prefItem == preference) {
                prefGroup.removePreference(prefItem);
                break;
            }
        }
    }

    public void setOnPreferenceChangeListener(@NotNull PreferenceGroup rootPrefGr, @NotNull Preference.OnPreferenceChangeListener listener) {
        // Only the direct children of rootPrefGr are reached; nested groups are not descended
        // into.
        int count = rootPrefGr.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = rootPrefGr.getPreference(i);
            preference.setOnPreferenceChangeListener(listener);
        }
    }

    public void setOnPreferenceChangeListenerForAll(@NotNull Preference.OnPreferenceChangeListener listener) {
        PreferenceScreen prefScreen = getPreferenceScreen();
        // Coverage matches the click variant: top-level items plus the direct children of
        // top-level groups. The screen must not be null.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = prefScreen.getPreference(i);
            if (preference instanceof PreferenceGroup)
                setOnPreferenceChangeListener((PreferenceGroup)preference, listener);
            preference.setOnPreferenceChangeListener(listener);
        }
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // Preference binding runs after the base call has added the preferences, so annotated
        // fields can be matched against them. The Intent variant below keeps the same order.
        ExActivityHelper.applyBindPreferenceAnn(this, ExPreferenceActivity.class);
    }

    @Override
    public void addPreferencesFromIntent(Intent intent) {
        super.addPreferencesFromIntent(intent);
        ExActivityHelper.applyBindPreferenceAnn(this, ExPreferenceActivity.class);
    }

    // duplicated methods of Intent to make intent data obtaining easier

    @Nullable
    public String getAction() {
        // All the getters below return null, 0, false or the caller's defaultValue when
        // getIntent() returns null.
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
        // The explicit type argument passes T through to Intent, so the call site needs no cast.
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
