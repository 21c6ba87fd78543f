/*
 * Reaches hidden PreferenceManager methods through reflection to get the hosting activity and
 * request codes and to register activity listeners, and walks preference trees. get returns a live
 * helper for a manager from a weak cache or builds a new one, and the constructor is what adds it
 * to that cache. onDialogVisibilityChanged forwards dialog shows and hides to the activity when it
 * implements OnDialogVisibleChangedListener. watchPrefs yields the preferences below a root level
 * by level, descending into nested groups.
 */
package com.pelmetix.lib.preference;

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

public class PrefManagerHelper {

    /**
     * Looked up once in the static block; if any lookup fails, the class fails to initialize with
     * a RuntimeException.
     */
    private static final Method getActivityMethod, getNextRequestCodeMethod, registerOnActivityResultListenerMethod, registerOnActivityDestroyListenerMethod;

    public static PrefManagerHelper get(PreferenceManager prefManager) {
        // Keys and values are both weak, so the cache keeps neither the manager nor the helper
        // alive; a cleared reference simply leads to a new helper.
        WeakReference<PrefManagerHelper> ref = selfCache.get(prefManager);
        PrefManagerHelper instance = ref != null ? ref.get() : null;
        return instance != null ? instance : new PrefManagerHelper(prefManager);
    }


    static {
        try {
            getActivityMethod = PreferenceManager.class.getDeclaredMethod("getActivity");
            // setAccessible is needed because these methods are not public.
            getActivityMethod.setAccessible(true);
            getNextRequestCodeMethod = PreferenceManager.class.getDeclaredMethod("getNextRequestCode");
            getNextRequestCodeMethod.setAccessible(true);
            registerOnActivityResultListenerMethod = PreferenceManager.class.getDeclaredMethod("registerOnActivityResultListener", PreferenceManager.OnActivityResultListener.class);
            registerOnActivityResultListenerMethod.setAccessible(true);
            registerOnActivityDestroyListenerMethod = PreferenceManager.class.getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
            registerOnActivityDestroyListenerMethod.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Can't initialize PrefManagerHelper", e);
        }
    }

    private static final WeakHashMap<PreferenceManager, WeakReference<PrefManagerHelper>> selfCache = new WeakHashMap<PreferenceManager, WeakReference<PrefManagerHelper>>();

    private final PreferenceManager prefManager;

    public PrefManagerHelper(PreferenceManager prefManager) {
        if (prefManager == null) throw new NullPointerException("prefManager can't be null");
        this.prefManager = prefManager;
        // Registering here means any construction, including a direct new call, replaces the
        // cached helper for this manager.
        selfCache.put(prefManager, new WeakReference<PrefManagerHelper>(this));
    }


    public Activity getActivity() {
        // Any reflection or cast failure, including an exception thrown by the target method, is
        // rethrown unchecked.
        try {
            return (Activity) getActivityMethod.invoke(prefManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public int getNextRequestCode() {
        try {
            // A null result would fail while unboxing inside the try and be rewrapped as a
            // RuntimeException too.
            return (Integer) getNextRequestCodeMethod.invoke(prefManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public void registerOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        try {
            registerOnActivityResultListenerMethod.invoke(prefManager, listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public void registerOnActivityDestroyListener(PreferenceManager.OnActivityDestroyListener listener) {
        try {
            registerOnActivityDestroyListenerMethod.invoke(prefManager, listener);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * The activity is inspected only on the first call; later calls reuse that outcome, even when
     * it was not a listener.
     */
    private boolean activityChecked;
    private OnDialogVisibleChangedListener onDialogVisibleChangedListener;


    public void onDialogVisibilityChanged(Preference pref, boolean isShowing) {
        if (!activityChecked) {
            activityChecked = true;
            if (getActivity() instanceof OnDialogVisibleChangedListener) {
                onDialogVisibleChangedListener = (OnDialogVisibleChangedListener) getActivity();
            }
        }
        if (onDialogVisibleChangedListener != null) {
            onDialogVisibleChangedListener.OnDialogVisibleChanged(pref, isShowing);
        }
    }


    public static Iterable<Preference> watchPrefs(final Preference pref) {
        return new PreferenceGroupIterable(pref);
    }


    /**
     * Each iterator call starts a fresh traversal from root.
     */
    private static class PreferenceGroupIterable implements Iterable<Preference> {

        private final Preference root;


        public PreferenceGroupIterable(Preference root) {
            this.root = root;
        }

        @Override
        public Iterator<Preference> iterator() {
            return new PreferenceGroupIterator(root);
        }
    }

    private static class PreferenceGroupIterator implements Iterator<Preference> {

        /**
         * groups queues nested groups still to expand; currentGroup holds preferences ready to be
         * returned.
         */
        private final LinkedList<PreferenceGroup> groups = new LinkedList<PreferenceGroup>();
        private final LinkedList<Preference> currentGroup = new LinkedList<Preference>();


        /**
         * A null or non-group root gives an empty iteration, and the root itself is never
         * returned.
         */
        public PreferenceGroupIterator(Preference root) {
            if (root != null && root instanceof PreferenceGroup) {
                fillGroup((PreferenceGroup) root);
            }
        }


        /**
         * Adds the direct children and queues child groups, giving breadth-first order: a root
         * holding A, G(B, C), D yields A, G, D, B, C. Groups implementing IHiddenPreferences are
         * read through getAllPreferenceCount and getAllPreference instead.
         */
        private void fillGroup(PreferenceGroup group) {
            if (group instanceof IHiddenPreferences) {
                IHiddenPreferences ihp = (IHiddenPreferences) group;
                final int size = ihp.getAllPreferenceCount();
                for (int i = 0; i < size; ++i) {
                    Preference p = ihp.getAllPreference(i);
                    currentGroup.add(p);
                    if (p instanceof PreferenceGroup) groups.add((PreferenceGroup) p);
                }
            } else {
                final int size = group.getPreferenceCount();
                for (int i = 0; i < size; ++i) {
                    Preference p = group.getPreference(i);
                    currentGroup.add(p);
                    if (p instanceof PreferenceGroup) groups.add((PreferenceGroup) p);
                }
            }
        }


        @Override
        public boolean hasNext() {
            // Expands queued groups until one yields children, so empty groups are skipped.
            while (currentGroup.isEmpty() && !groups.isEmpty()) {
                fillGroup(groups.poll());
            }
            return !currentGroup.isEmpty();
        }


        @Override
        public Preference next() {
            // Once the tree is exhausted this returns null instead of throwing
            // NoSuchElementException.
            Preference next = currentGroup.poll();
            if (next == null) {
                hasNext();
                next = currentGroup.poll();
            }
            return next;
        }


        @Override
        public void remove() {
            throw new RuntimeException("Not implemented");
        }
    }


    public static Iterable<Preference> watchPrefs(PreferenceActivity pa) {
        return watchPrefs(pa.getPreferenceScreen());
    }


    /**
     * A null preference or a preference with no manager gives null rather than an exception.
     */
    public static Activity getPrefActivity(Preference pref) {
        if (pref == null) return null;
        PreferenceManager prefManager = pref.getPreferenceManager();
        if (prefManager == null) return null;
        return PrefManagerHelper.get(prefManager).getActivity();
    }

}
