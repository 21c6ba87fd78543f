/*
 * Wraps a PreferenceManager and calls its non-public getActivity, getNextRequestCode and
 * listener-registration methods by reflection. The Method objects are resolved once when the class
 * loads. A static weak cache maps each manager to its helper, so get returns the same helper, with
 * its dialog-listener state, while that helper is alive. It also offers a lazy walk over a
 * preference tree that yields every descendant level by level, and a null-tolerant way to get the
 * activity hosting a preference.
 */
package com.lanlelin.cardgames.engine.ui.preferences;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class PrefManagerHelper
{
    /**
     * Keys are weak so managers can be collected. Values are weak references because a strong
     * helper value would keep its own key alive through the prefManager field.
     */
    private static final WeakHashMap<PreferenceManager, WeakReference<PrefManagerHelper>> selfCache = new WeakHashMap<PreferenceManager, WeakReference<PrefManagerHelper>>();
    private static final Method getActivityMethod;
    private static final Method getNextRequestCodeMethod;
    private static final Method registerOnActivityResultListenerMethod;
    private static final Method registerOnActivityDestroyListenerMethod;

    /**
     * setAccessible is needed because these methods are not public. If any lookup fails, the
     * wrapped exception makes class initialization fail, so no helper can ever be created.
     */
    static
    {
        try
        {
            getActivityMethod = PreferenceManager.class.getDeclaredMethod("getActivity");
            getActivityMethod.setAccessible(true);
            getNextRequestCodeMethod = PreferenceManager.class.getDeclaredMethod("getNextRequestCode");
            getNextRequestCodeMethod.setAccessible(true);
            registerOnActivityResultListenerMethod =
                    PreferenceManager.class.getDeclaredMethod("registerOnActivityResultListener",
                            PreferenceManager.OnActivityResultListener.class);
            registerOnActivityResultListenerMethod.setAccessible(true);
            registerOnActivityDestroyListenerMethod =
                    PreferenceManager.class.getDeclaredMethod("registerOnActivityDestroyListener",
                            PreferenceManager.OnActivityDestroyListener.class);
            registerOnActivityDestroyListenerMethod.setAccessible(true);
        } catch (Exception e)
        {
            throw new RuntimeException("Can't initialize PrefManagerHelper", e);
        }
    }

    private final PreferenceManager prefManager;
    /**
     * Set after the first dialog-visibility call, so the activity is checked only once.
     */
    private boolean activityChecked;
    private OnDialogVisibleChangedListener onDialogVisibleChangedListener;

    /**
     * A missing or collected entry is replaced by a new helper, which registers itself in the
     * cache from its constructor.
     */
    public static PrefManagerHelper get(final PreferenceManager prefManager)
    {
        final WeakReference<PrefManagerHelper> ref = selfCache.get(prefManager);
        PrefManagerHelper result = null == ref ? null : ref.get();
        if (null == result)
        {
            result = new PrefManagerHelper(prefManager);
        }
        return result;
    }

    public PrefManagerHelper(final PreferenceManager prefManager)
    {
        if (null == prefManager)
        {
            throw new NullPointerException("prefManager can't be null");
        }
        this.prefManager = prefManager;
        // put overwrites any existing entry, so constructing a helper directly discards the cached
        // helper's listener state for that manager.
        selfCache.put(prefManager, new WeakReference<PrefManagerHelper>(this));
    }

    public Activity getActivity()
    {
        try
        {
            return (Activity)getActivityMethod.invoke(prefManager);
        } catch (Exception e)
        {
            // Any reflection failure, including an exception thrown inside the invoked method, is
            // rethrown unchecked; the other reflective wrappers do the same.
            throw new RuntimeException(e);
        }
    }

    public int getNextRequestCode()
    {
        try
        {
            return ((Integer)getNextRequestCodeMethod.invoke(prefManager)).intValue();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void registerOnActivityResultListener(PreferenceManager.OnActivityResultListener listener)
    {
        try
        {
            registerOnActivityResultListenerMethod.invoke(prefManager, listener);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void registerOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener)
    {
        try
        {
            registerOnActivityDestroyListenerMethod.invoke(prefManager, listener);
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void onDialogVisibilityChanged(final Preference pref, final boolean visible)
    {
        // The listener is fixed on the first call. If the activity was not an
        // OnDialogVisibleChangedListener then, or getActivity returned null, later calls never
        // forward anything.
        if (!activityChecked)
        {
            activityChecked = true;
            if (getActivity() instanceof OnDialogVisibleChangedListener)
            {
                onDialogVisibleChangedListener = (OnDialogVisibleChangedListener)getActivity();
            }
        }

        if (null != onDialogVisibleChangedListener)
        {
            onDialogVisibleChangedListener.OnDialogVisibleChanged(pref, visible);
        }
    }

    /**
     * Yields the root's descendants but not the root itself; a root that is not a PreferenceGroup
     * yields nothing.
     */
    public static Iterable<Preference> watchPrefs(final Preference preference)
    {
        return new PreferenceTreeIterable(preference);
    }

    public static Iterable<Preference> watchPrefs(final PreferenceActivity activity)
    {
        return watchPrefs(activity.getPreferenceScreen());
    }

    private static class PreferenceTreeIterable implements Iterable<Preference>
    {
        private final Preference root;

        public PreferenceTreeIterable(final Preference preference)
        {
            this.root = preference;
        }

        @Override
        public Iterator<Preference> iterator()
        {
            return new PreferenceTreeIterator(root);
        }
    }

    /**
     * currentGroup holds preferences already discovered and waiting to be returned. groups is a
     * queue of groups whose children are not yet expanded. For a screen [A, G(B, C), D] the order
     * is A, G, D, B, C.
     */
    private static class PreferenceTreeIterator implements Iterator<Preference>
    {
        private final LinkedList<PreferenceGroup> groups = new LinkedList<PreferenceGroup>();
        private final LinkedList<Preference> currentGroup = new LinkedList<Preference>();

        public PreferenceTreeIterator(final Preference preference)
        {
            if (null != preference && preference instanceof PreferenceGroup)
            {
                fillGroup((PreferenceGroup)preference);
            }
        }

        private void fillGroup(final PreferenceGroup group)
        {
            // A group implementing IHiddenPreferences supplies its children through
            // getAllPreference rather than getPreference.
            if (group instanceof IHiddenPreferences)
            {
                final IHiddenPreferences hiddenPrefs = (IHiddenPreferences)group;

                for (int i = 0, size = hiddenPrefs.getAllPreferenceCount(); i < size; i++)
                {
                    final Preference preference = hiddenPrefs.getAllPreference(i);
                    currentGroup.add(preference);
                    if (preference instanceof PreferenceGroup)
                    {
                        groups.add((PreferenceGroup)preference);
                    }
                }
            }
            else
            {
                for (int i = 0, size = group.getPreferenceCount(); i < size; i++)
                {
                    final Preference preference = group.getPreference(i);
                    currentGroup.add(preference);
                    if (preference instanceof PreferenceGroup)
                    {
                        groups.add((PreferenceGroup)preference);
                    }
                }
            }
        }

        @Override
        public boolean hasNext()
        {
            // Loops because an expanded group can be empty; it keeps expanding until something is
            // pending or no groups remain.
            for (; currentGroup.isEmpty() && !groups.isEmpty();)
            {
                fillGroup(groups.poll());
            }
            return !currentGroup.isEmpty();
        }

        @Override
        public Preference next()
        {
            // Once the tree is exhausted this returns null instead of throwing.
            Preference result = currentGroup.poll();
            if (null == result)
            {
                hasNext(); // fill group if needed

                result = currentGroup.poll(); // re-poll
            }
            return result;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("Not implemented");
        }
    }

    /**
     * Returns null when the preference is null or not attached to a manager, and otherwise reuses
     * the cached helper.
     */
    public static Activity getPrefActivity(final Preference preference)
    {
        if (null == preference)
        {
            return null;
        }

        final PreferenceManager preferenceManager = preference.getPreferenceManager();
        if (null == preferenceManager)
        {
            return null;
        }

        final PrefManagerHelper prefManagerHelper = get(preferenceManager);

        return prefManagerHelper.getActivity();
    }
}
