/*
 * Binds annotated fields and layouts of activities, dialogs and preference screens to Android
 * resources that are looked up by name at runtime. Every path first turns resource names into
 * integer ids through resolveResources or getResIdByName. These load a native library, check the
 * shared static name-to-id cache, and send the misses to LicenseHelper in one batch.
 * applyContentLayoutAnn and applyPreferencesXml climb the class hierarchy and call setContentView
 * or addPreferencesFromResource by reflection, so they must run before applyBindViewAnn or
 * applyBindPreferenceAnn, which look up the views or preferences those calls create.
 * checkResourceResolvable scans every class in the app's dex file and reports annotations whose
 * names cannot be resolved.
 */
package tiny.lib.misc.app.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.BindMisc;
import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.BindView;
import tiny.lib.misc.annotation.ContentLayout;
import tiny.lib.misc.annotation.PreferencesXml;
import tiny.lib.misc.app.IViewGroup;
import tiny.lib.misc.licensing.LicenseHelper;
import tiny.lib.misc.ui.IExActionBar;
import tiny.lib.misc.utils.NativeLoader;
import tiny.lib.misc.utils.StrUtils;
import tiny.lib.misc.utils.TinyMiscNativeStreamsDescr;

public class ExActivityHelper {

    public static final String EXTRA_INSTANCE_ID = "__exInstId__";

    /**
     * Counter behind genInstanceId; it starts at 1, so the first id handed out is 1.
     */
    private static int instanceIdGenerator = 1;
    /**
     * Process-wide cache from resource name to resolved id. Every successful lookup in this class
     * fills it and nothing here clears it. Both resolveResources overloads and getResIdByName read
     * it before calling into native code.
     */
    @NotNull
    private static HashMap<String, Integer> resIdCache = new HashMap<String, Integer>();

    /**
     * Resolves the map's keys in place using the cache; see the two-argument overload.
     */
    static void resolveResources(@NotNull Map<String, Integer> idClazz) {
        resolveResources(idClazz, true);
    }

    /**
     * Loads the native library described by TinyMiscNativeStreamsDescr and rethrows any
     * RuntimeException from the loader as LoadNativeFailed, which the apply methods recognise so
     * they can finish the activity before propagating.
     */
    static void loadNative() {

        try {
            NativeLoader.loadLibrary(TinyMiscNativeStreamsDescr.class);
        } catch (RuntimeException e) {
            throw new LoadNativeFailed(e);
        }
    }

    /**
     * Replaces each key's value in idClazz with its resource id. With useCache, null or empty keys
     * throw at once and cached names are filled directly, so only misses reach native code;
     * without it every key is resolved afresh. Example: for keys a and b with a cached as 5, a=5
     * is put and only b goes to LicenseHelper. A name that comes back as 0 throws
     * Resources.NotFoundException, so on normal return every key holds a nonzero id.
     */
    @SuppressWarnings({"unchecked"})
    static void resolveResources(@NotNull Map<String, Integer> idClazz, boolean useCache) {

        // The native library has to be loaded before LicenseHelper.resolveResources is called; a
        // failure surfaces as LoadNativeFailed.
        loadNative();

        // Names still to resolve, kept in the order they will be sent.
        List<String> keys = new ArrayList<String>();

        if (useCache) {
            Integer keyResId;
            for (String k : idClazz.keySet()) {
                if (StrUtils.isNullOrEmpty(k)) {
                    throw new RuntimeException("Can't resolve resource " + k);
                }

                if ((keyResId = resIdCache.get(k)) != null) {
                    idClazz.put(k, keyResId);
                } else {
                    keys.add(k);
                }
            }
        } else {
            keys.addAll(idClazz.keySet());
        }

        if (keys.size() > 0) {

            // keys and namesArr share one order, so index i in identifiers belongs to keys.get(i).
            String[] namesArr = keys.toArray(new String[keys.size()]);

            int[] identifiers = new int[namesArr.length];

            // identifiers is read back in parallel with namesArr; a false return aborts the whole
            // batch before any cache update.
            if (!LicenseHelper.resolveResources(ExFactory.getContext(), namesArr, identifiers)) {
                throw new RuntimeException("General error in resources!");
            }

            for (int i = 0, namesArrLength = namesArr.length; i < namesArrLength; i++) {
                int id = identifiers[i];
                // Zero is treated as not found. Names earlier in the batch have already been
                // cached and written even though this throws.
                if (id == 0) {
                    throw new Resources.NotFoundException(namesArr[i]);
                }
                resIdCache.put(namesArr[i], id);
                idClazz.put(keys.get(i), id);
            }
        }

    }

    /**
     * Same as the map overload, but returns a new two-way map so callers can later map a view id
     * back to its name.
     */
    @NotNull
    static OwnBiMap<String, Integer> resolveResources(@NotNull Collection<String> names) {
        return resolveResources(names, true);
    }

    /**
     * Builds name-to-id entries for names. Cached names go in directly; the rest are resolved in
     * one native batch and added to both the cache and the result. Duplicate names overwrite the
     * same entry. An empty collection returns an empty map, after the native library has been
     * loaded.
     */
    @NotNull
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    static OwnBiMap<String, Integer> resolveResources(@NotNull Collection<String> names, boolean useCache) {

        loadNative();

        OwnBiMap<String, Integer> res = new OwnBiMap<String, Integer>();

        List<String> nameMapping = new ArrayList<String>();

        if (useCache) {
            Integer keyResId;
            for (String k : names) {
                if (StrUtils.isNullOrEmpty(k)) {
                    throw new RuntimeException("Can't resolve resource " + k);
                }

                if ((keyResId = resIdCache.get(k)) != null) {
                    res.put(k, keyResId);
                } else {
                    nameMapping.add(k);
                }
            }
        } else {
            nameMapping.addAll(names);
        }

        if (nameMapping.size() > 0) {

            String[] namesArr = nameMapping.toArray(new String[nameMapping.size()]);

            int[] identifiers = new int[namesArr.length];

            if (!LicenseHelper.resolveResources(ExFactory.getContext(), namesArr, identifiers)) {
                throw new RuntimeException("General error in resources!");
            }

            for (int i = 0, namesArrLength = namesArr.length; i < namesArrLength; i++) {
                int id = identifiers[i];
                if (id == 0) {
                    throw new Resources.NotFoundException(namesArr[i]);
                }
                resIdCache.put(namesArr[i], id);
                res.put(nameMapping.get(i), id);
            }
        }

        return res;

    }

    /**
     * Returns the id for one name. It throws for null or empty names and throws
     * Resources.NotFoundException if the name is unresolved. A cache hit returns at once; a miss
     * runs the map overload with the cache bypassed, which stores the result so the next call
     * hits.
     */
    static int getResIdByName(String name) {

        if (StrUtils.isNullOrEmpty(name)) {
            throw new RuntimeException("Can't resolve resource " + name);
        }

        Integer res;
        if ((res = resIdCache.get(name)) != null) {
            return res;
        }

        HashMap<String, Integer> tmp = new HashMap<String, Integer>();
        // The null value is a placeholder that resolveResources overwrites with the id.
        tmp.put(name, null);
        resolveResources(tmp, false);
        return tmp.get(name);
    }

    /**
     * Binds the activity's annotated fields from its own window, scanning down to but excluding
     * Activity.
     */
    public static void applyBindViewAnn(@NotNull final Activity a) {
        applyBindViewAnn(a, null, Activity.class);
    }

    /**
     * Applying BindView annotations for @a
     *
     * @param a         Target activity
     * @param rootView  Goal view. If null - activity is root.
     * @param stopClass Last class of the hierarchy to scan. If null, scanning stops before Activity
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static void applyBindViewAnn(@NotNull final Activity a, @Nullable View rootView, @Nullable Class<?> stopClass) {

        // stopClass is replaced by its superclass so the loop still scans stopClass itself. For
        // example, passing BaseActivity scans the runtime class up to and including BaseActivity,
        // while null stops just before Activity.
        stopClass = stopClass == null ? Activity.class : stopClass.getSuperclass();

        // First child of android.R.id.content, which is the root of the layout given to
        // setContentView, or null when nothing is set. It feeds BindMisc ContentView and starts
        // the action bar search.
        View contentView = findActivityRootView(a);

        // The action bar search runs at most once per call, and only if some field asks for it.
        // exActionBarGot separates "not searched yet" from "searched and found nothing".
        IExActionBar exActionBar = null;
        boolean exActionBarGot = false;
        Class<?> clazz = a.getClass();

        try {

            final ArrayList<String> names = new ArrayList<String>();
            // Keyed by resource name. If a subclass and a superclass both bind the same name, the
            // superclass field, found later, replaces the subclass one, and only it is assigned.
            final HashMap<String, Pair<Field, BindView>> fieldsMap = new HashMap<String, Pair<Field, BindView>>();

            BindView bindViewAnn;
            BindMisc bindMiscAnn;
            while (clazz != null && !clazz.equals(stopClass)) {

                // getDeclaredFields returns this level's own fields, private ones included;
                // inherited fields are picked up as the loop climbs.
                for (final Field f : clazz.getDeclaredFields()) {
                    if ((bindViewAnn = f.getAnnotation(BindView.class)) != null) {

                        // Required so private fields can be written by reflection later.
                        f.setAccessible(true);

                        String name;
                        names.add((name = bindViewAnn.value()));

                        fieldsMap.put(name, new Pair<Field, BindView>(f, bindViewAnn));
                    } else if ((bindMiscAnn = f.getAnnotation(BindMisc.class)) != null) {
                        f.setAccessible(true);
                        // BindMisc fields are assigned during the scan itself, before any BindView
                        // lookup happens.
                        switch (bindMiscAnn.value()) {
                            case ContentView:
                                f.set(a, contentView);
                                break;
                            case ExActionBar:
                                if (!exActionBarGot) {
                                    exActionBar = findExActionBar(contentView);
                                    exActionBarGot = true;
                                }
                                f.set(a, exActionBar);
                                break;
                        }
                    }
                }

                // Climbing after each level means subclass fields are seen before superclass
                // fields.
                clazz = clazz.getSuperclass();
            }

            if (names.size() > 0) {

                // One batched resolution covers all collected names. The two-way map also serves
                // fillViewsFromGroup for reverse lookups by child id.
                final OwnBiMap<String, Integer> idClazz = resolveResources(names);

                Pair<Field, BindView> pair;
                View v;
                Class<?> vc;
                Integer idResH;
                for (final Pair<Field, BindView> fp : fieldsMap.values()) {

                    if ((idResH = idClazz.get((pair = fp).ann.value())) == null) {
                        throw new NullPointerException("Can't resolve resource " + pair.ann.value());
                    }

                    // Searches rootView's subtree when one is given, otherwise the whole activity
                    // window.
                    v = rootView == null
                            ? a.findViewById(idResH)
                            : rootView.findViewById(idResH);

                    // A view absent from the layout leaves the field untouched instead of failing.
                    if (v == null) {
                        continue;
                    }

                    vc = v.getClass();

                    // binding ClickListener embedded
                    if (pair.ann.bindOnClick()
                            || Button.class == vc
                            || ImageButton.class == vc
                            || Button.class.isAssignableFrom(vc)) {
                        // The activity must implement View.OnClickListener whenever such a view is
                        // bound, or this cast throws ClassCastException. Button subclasses match
                        // through isAssignableFrom, but ImageButton is not a Button, so only the
                        // exact ImageButton class qualifies.
                        v.setOnClickListener((View.OnClickListener) a);
                    }
                    // end binding ClickListener embedded

                    pair.field.set(a, v);

                    // Custom groups exposing IViewGroup also get their matching descendants bound,
                    // through reverse id lookup.
                    if (v instanceof IViewGroup) {
                        fillViewsFromGroup((IViewGroup) v, a, fieldsMap, idClazz);
                    }

                }
            }
        } catch (Exception e) {

            // After a native load failure the activity is finished first. Errors from finish are
            // ignored so that the original exception is the one propagated.
            if (e instanceof LoadNativeFailed) {
                try {
                    a.finish();
                } catch (Exception ex) {
                }
            }

            // Unchecked exceptions pass through unchanged; checked ones such as
            // IllegalAccessException are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }

        // setting up exActionBar
        if (exActionBar != null) {
            // Reached only after every binding succeeded: shows the activity title and hides the
            // back button and icon.
            exActionBar.setTitle(a.getTitle());
            exActionBar.setBackButtonVisible(false);
            exActionBar.setIconVisible(false);
        }


    }

    /**
     * Walks the children reported by group and assigns each child whose id maps back to a
     * requested name to that name's field on c. Recursion continues only into matched children
     * that are themselves IViewGroup, so matching descendants below an unmatched child are not
     * reached. If two names share a child's id, only the name put last into idClazz is used.
     */
    static void fillViewsFromGroup(@NotNull IViewGroup group,
                                          Object c,
                                          @NotNull Map<String, Pair<Field, BindView>> fieldsMap,
                                          @NotNull OwnBiMap<String, Integer> idClazz) throws IllegalAccessException {
        Pair<Field, BindView> fp;
        String name;
        for (View child : group.getChildren()) {
            if ((name = idClazz.getKey(child.getId())) != null &&
                    (fp = fieldsMap.get(name)) != null) {
                fp.field.set(c, child);

                if (child instanceof IViewGroup) {
                    fillViewsFromGroup((IViewGroup) child, c, fieldsMap, idClazz);
                }

            }
        }

    }

    @Nullable
    private static View findActivityRootView(@NotNull Dialog d) {
        // Returns the first child of the dialog's content frame, or null if the frame is missing,
        // is not a ViewGroup, or is empty.
        View candidate = d.findViewById(android.R.id.content);

        if (candidate != null && candidate instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) candidate;
            if (viewGroup.getChildCount() > 0) return viewGroup.getChildAt(0);
        }

        return null;
    }

    /**
     * Dialog version of the activity binder: same field scan and view lookup, with the dialog as
     * click listener and no action bar handling. Dialog does not extend Activity, so a null
     * stopClass never matches and the scan climbs until getSuperclass returns null. A native load
     * failure is rethrown without finishing anything.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public static void applyBindViewAnn(@NotNull Dialog d, @Nullable View rootView, @Nullable Class<?> stopClass) {

        Class<?> clazz = d.getClass();
        stopClass = stopClass == null ? Activity.class : stopClass.getSuperclass();

        View contentView = findActivityRootView(d);

        try {

            ArrayList<String> names = new ArrayList<String>();
            HashMap<String, Pair<Field, BindView>> fieldsMap = new HashMap<String, Pair<Field, BindView>>();

            BindView bindViewAnn;
            BindMisc bindMiscAnn;
            String name;
            while (clazz != null && !clazz.equals(stopClass)) {
                for (final Field f : clazz.getDeclaredFields()) {
                    if ((bindViewAnn = f.getAnnotation(BindView.class)) != null) {

                        f.setAccessible(true);
                        names.add((name = bindViewAnn.value()));

                        fieldsMap.put(name, new Pair<Field, BindView>(f, bindViewAnn));
                    } else if ((bindMiscAnn = f.getAnnotation(BindMisc.class)) != null) {
                        f.setAccessible(true);
                        switch (bindMiscAnn.value()) {
                            // Only ContentView is handled for dialogs; any other BindMisc value
                            // leaves the field unset.
                            case ContentView:
                                f.set(d, contentView);
                                break;
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }

            if (names.size() > 0) {

                OwnBiMap<String, Integer> idClazz = resolveResources(names);

                Pair<Field, BindView> pair;
                View v;
                Class<?> vc;
                Integer idResH;
                for (final Pair<Field, BindView> fp : fieldsMap.values()) {

                    if ((idResH = idClazz.get((pair = fp).ann.value())) == null) {
                        throw new NullPointerException("Can't resolve resource " + pair.ann.value());
                    }

                    v = rootView == null
                            ? d.findViewById(idResH)
                            : rootView.findViewById(idResH);

                    if (v == null) {
                        continue;
                    }

                    vc = v.getClass();

                    // binding ClickListener embedded
                    if (pair.ann.bindOnClick()
                            || Button.class == vc
                            || ImageButton.class == vc
                            || Button.class.isAssignableFrom(vc)) {
                        // The dialog must implement View.OnClickListener for this cast to succeed.
                        v.setOnClickListener((View.OnClickListener) d);
                    }
                    // end binding ClickListener embedded

                    pair.field.set(d, v);

                    if (v instanceof IViewGroup) {
                        fillViewsFromGroup((IViewGroup) v, d, fieldsMap, idClazz);
                    }

                }
            }


        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }


    }

    @Nullable
    private static View findActivityRootView(@NotNull Activity a) {

        // Same as the Dialog overload, but reads the activity window.
        View candidate = a.findViewById(android.R.id.content);

        if (candidate != null && candidate instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) candidate;
            if (viewGroup.getChildCount() > 0) return viewGroup.getChildAt(0);
        }

        return null;
    }

    /**
     * Depth-first, pre-order search from current for the first view implementing IExActionBar;
     * returns null if current is null or nothing matches.
     */
    @Nullable
    private static IExActionBar findExActionBar(@Nullable View current) {
        if (current == null) {
            return null;
        }

        // now we have View
        if (current instanceof IExActionBar) {
            return (IExActionBar) current;
        }

        IExActionBar candidate = null;
        if (current instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) current;
            int chCount = v.getChildCount();
            // The loop stops as soon as one child subtree yields a match, so the earliest match in
            // child order wins.
            for (int i = 0; candidate == null && i < chCount; i++) {
                candidate = findExActionBar(v.getChildAt(i));
            }
        }

        return candidate;
    }

    /**
     * Marks a failure to load the native library so callers can tell it apart from other runtime
     * errors and finish the activity.
     */
    public static class LoadNativeFailed extends RuntimeException {
        public LoadNativeFailed() {
        }

        public LoadNativeFailed(String detailMessage) {
            super(detailMessage);
        }

        public LoadNativeFailed(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Couples a reflected field with the annotation found on it, so the binders can read
     * annotation settings after the scan.
     */
    static class Pair<T, A extends Annotation> {

        public Pair<T, A> next;
        public final T field;
        public final A ann;

        public Pair(T f, A a) {
            ann = a;
            field = f;
        }

    }

    /**
     * Per-class record of a PreferencesXml annotation and, when present, the public
     * addPreferencesFromResource(int) found with getMethod, which includes inherited methods. A
     * class without the annotation gets a null method; an annotated class lacking the method
     * throws in the constructor.
     */
    static class PreferencesXmlDesc {

        @NotNull final Class<?> clazz;
        final PreferencesXml ann;
        @Nullable final Method addPreferencesFromResourceMethod;

        PreferencesXmlDesc(@NotNull Class<?> clazz) {
            this.clazz = clazz;
            ann = clazz.getAnnotation(PreferencesXml.class);
            Method m = null;
            if (ann != null) {
                try {
                    m = clazz.getMethod("addPreferencesFromResource", Integer.TYPE);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find addPreferencesFromResource form " + clazz.getName());
                }
                m.setAccessible(true);
            }
            addPreferencesFromResourceMethod = m;
        }

    }

    /**
     * Per-class record of a ContentLayout annotation and, when present, the public
     * setContentView(int) found with getMethod. Unannotated classes get a null method; annotated
     * ones without it throw in the constructor.
     */
    static class ContentLayoutDesc {

        @NotNull final Class<?> clazz;
        final ContentLayout ann;
        @Nullable final Method setContentViewMethod;

        ContentLayoutDesc(@NotNull Class<?> clazz) {
            this.clazz = clazz;
            ann = clazz.getAnnotation(ContentLayout.class);
            Method m = null;
            if (ann != null) {
                try {
                    m = clazz.getMethod("setContentView", Integer.TYPE);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find setContentView from " + clazz.getName());
                }
                m.setAccessible(true);
            }
            setContentViewMethod = m;
        }

    }

    /**
     * Two hash maps kept in step so values can be found by key and keys by value. put never
     * removes old reverse entries, so when several keys share a value, getKey returns the key put
     * last.
     */
    protected static class OwnBiMap<K, V> {

        private final HashMap<K, V> kv = new HashMap<K, V>();
        private final HashMap<V, K> vk = new HashMap<V, K>();

        public V get(K key) {
            return kv.get(key);
        }

        public K getKey(V value) {
            return vk.get(value);
        }

        public V put(K key, V value) {
            vk.put(value, key);
            return kv.put(key, value);
        }
    }

    /**
     * Applies the layout declared by ContentLayout on each class from the runtime class up to
     * Activity. Descriptors are stacked while climbing, so popping applies the base-most annotated
     * class first and the runtime class last. Example: Base with layout base and Child with layout
     * child calls setContentView(base) and then setContentView(child), leaving child's layout
     * shown.
     */
    public static void applyContentLayoutAnn(@NotNull final Activity a) {

        Class<?> clazz = a.getClass();

        Stack<ContentLayoutDesc> dsqs = new Stack<ContentLayoutDesc>();

        while (clazz != null && !clazz.equals(Activity.class)) {
            // ContentLayoutDesc throws here, before the try block, if an annotated class exposes
            // no setContentView(int).
            dsqs.push(new ContentLayoutDesc(clazz));

            clazz = clazz.getSuperclass();
        }

        try {
            while (!dsqs.empty()) {
                ContentLayoutDesc desc = dsqs.pop();
                if (desc.ann == null) {
                    continue;
                }
                // Layout names go through the cache; an unknown name throws
                // Resources.NotFoundException.
                desc.setContentViewMethod.invoke(a, getResIdByName(desc.ann.value()));
            }
        } catch (Exception e) {
            if (e instanceof LoadNativeFailed) {
                try {
                    a.finish();
                } catch (Exception ex) {
                }
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException("Applying ContentLayout failed", e);
        }

    }

    /**
     * Dialog version; Activity is never a Dialog superclass, so the climb runs until getSuperclass
     * returns null and a native load failure is rethrown without finishing anything.
     */
    public static void applyContentLayoutAnn(@NotNull final Dialog d) {

        Class<?> clazz = d.getClass();

        Stack<ContentLayoutDesc> dsqs = new Stack<ContentLayoutDesc>();

        while (clazz != null && !clazz.equals(Activity.class)) {
            dsqs.push(new ContentLayoutDesc(clazz));

            clazz = clazz.getSuperclass();
        }

        try {
            while (!dsqs.empty()) {
                ContentLayoutDesc desc = dsqs.pop();
                if (desc.ann == null) {
                    continue;
                }
                desc.setContentViewMethod.invoke(d, getResIdByName(desc.ann.value()));
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException("Applying ContentLayout failed", e);
        }
    }

    /**
     * Assigns BindPreference fields to the preferences found by key. Unlike applyBindViewAnn,
     * stopClass itself is not scanned, and null defaults to PreferenceActivity. Each annotation
     * value names a string resource whose text is the preference key.
     */
    public static void applyBindPreferenceAnn(@NotNull final PreferenceActivity a, @Nullable Class<?> stopClass) {

        stopClass = stopClass == null ? PreferenceActivity.class : stopClass;

        Class<?> clazz = a.getClass();
        Pair<Field, BindPreference> prefPair = null;
        try {
            HashMap<String, Integer> prefNames = new HashMap<String, Integer>();
            List<Pair<Field, BindPreference>> prefFields = new ArrayList<Pair<Field, BindPreference>>();
            BindPreference bindPrefAnn;
            while (clazz != null && !clazz.equals(stopClass)) {

                for (Field f : clazz.getDeclaredFields()) {
                    if (f.getAnnotation(BindPreference.class) == null) {
                        continue;
                    }

                    if ((bindPrefAnn = f.getAnnotation(BindPreference.class)) != null) {
                        f.setAccessible(true);
                        // Null values are placeholders that the map overload of resolveResources
                        // replaces with ids in place; duplicate names collapse into one entry.
                        prefNames.put(bindPrefAnn.value(), null);
                        // Unlike the view binder, every annotated field is kept, so several fields
                        // may bind the same preference.
                        prefFields.add(new Pair<Field, BindPreference>(f, bindPrefAnn));
                    }

                }

                clazz = clazz.getSuperclass();
            }

            if (prefNames.size() > 0) {
                resolveResources(prefNames);
                // assign
                Preference pHolder;
                Integer idHolder;
                for (Pair<Field, BindPreference> p : prefFields) {

                    // prefPair tracks the field being processed so the failure message can name
                    // it.
                    prefPair = p;

                    BindPreference ann = (prefPair = p).ann;

                    if ((idHolder = prefNames.get(prefPair.ann.value())) == null) {
                        throw new NullPointerException("Can't resolve resource " + prefPair.ann.value());
                    }

                    // The resolved id is a string resource; its text is the key passed to
                    // findPreference.
                    pHolder = a.findPreference(a.getString(idHolder));

                    // required turns a missing preference into an error; otherwise the field is
                    // set to null and listener binding is skipped.
                    if (ann.required() && pHolder == null) {
                        throw new NullPointerException("Preference " + prefPair.field.getName() + " requried");
                    }
                    prefPair.field.set(a, pHolder);

                    if (pHolder == null) {
                        continue;
                    }

                    if (ann.bindOnClick()) {
                        // These casts require the activity to implement the matching listener
                        // interface whenever the flag is set.
                        pHolder.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) a);
                    }
                    if (ann.bindOnChanged()) {
                        pHolder.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) a);
                    }
                }
            }
        } catch (Exception e) {

            if (e instanceof LoadNativeFailed) {
                try {
                    a.finish();
                } catch (Exception ex) {
                }
            }
            // Every failure, including LoadNativeFailed and unchecked exceptions, is wrapped with
            // the name of the preference being assigned at the time, or null if none had started.
            throw new RuntimeException("Assigning pref " + ((prefPair == null || prefPair.ann == null)
                    ? "null"
                    : prefPair.ann.value()) + " failed", e);
        }

    }

    /**
     * Loads the preference XML declared by a PreferencesXml annotation in the hierarchy below
     * PreferenceActivity. No annotation makes this a no-op and more than one is an error. The
     * annotated class's addPreferencesFromResource is called reflectively with the resolved XML
     * id.
     */
    public static void applyPreferencesXml(@NotNull final PreferenceActivity a) {

        // trying to resolve addPreferencesFromResource method

        Class<?> clazz = a.getClass();

        Stack<PreferencesXmlDesc> dsqs = new Stack<PreferencesXmlDesc>();
        PreferencesXmlDesc desc;
        int descCount = 0;
        while (clazz != null && !clazz.equals(PreferenceActivity.class)) {

            // hasAnn
            if ((desc = new PreferencesXmlDesc(clazz)).ann != null) {
                descCount++;
            }

            dsqs.push(desc);

            clazz = clazz.getSuperclass();
        }

        if (descCount < 1) return; // no ann

        String prefName;
        PreferenceManager preferenceManager;
        int legacyResId;
        try {
            if (descCount > 1) {
                throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of " + a.getClass().getName());
            }

            // Only the single annotated descriptor passes the null check below.
            while (!dsqs.empty()) {
                desc = dsqs.pop();
                if (desc.ann == null) {
                    continue;
                }

                // prefName
                prefName = null;
                // The preferences file name comes from the first of these that is set: literal
                // prefName, prefNameResId, or the resource named by prefNameResIdName. If none is
                // set, the default file is kept.
                if (!StrUtils.isNullOrEmpty(desc.ann.prefName())) {
                    prefName = desc.ann.prefName();
                } else if (desc.ann.prefNameResId() != 0) {
                    prefName = a.getString(desc.ann.prefNameResId());
                } else if (!StrUtils.isNullOrEmpty(desc.ann.prefNameResIdName())) {
                    prefName = a.getString(getResIdByName(desc.ann.prefNameResIdName()));
                }

                if (!StrUtils.isNullOrEmpty(prefName) &&
                        (preferenceManager = a.getPreferenceManager()) != null) {
                    // Set before the XML is added so the preferences inflated from it use the
                    // named file.
                    preferenceManager.setSharedPreferencesName(prefName);
                }
                // applying
                desc.addPreferencesFromResourceMethod.invoke(a, legacyResId = getResIdByName(desc.ann.value()));
            }
        } catch (Exception e) {

            if (e instanceof LoadNativeFailed) {
                try {
                    a.finish();
                } catch (Exception ex) {
                }
            }

            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }

            throw new RuntimeException("Applying PreferencesXml failed", e);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static String findPackageApk(String packageName) {

        // The installed path is asked for first.
        try {
            return ExFactory.getContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Probed file names are lower-cased.
        packageName = packageName.toLowerCase();

        File f = new File("/data/app");
        File ff = new File(f, packageName + ".apk");
        int num = 0;
        // tries "<package>.apk", then "<package>-1.apk" up to "<package>-4.apk"
        while (!ff.exists() && num < 4) {
            ff = new File(f, packageName + "-" + (++num) + ".apk");
        }

        if (ff.exists()) {
            return ff.getAbsolutePath();
        }

        return null;
    }

    /**
     * Resolves every resource name a class declares through ContentLayout, PreferencesXml, and the
     * BindView or BindPreference annotations on its own fields, and appends one message per
     * failure to errors. tmpErr is updated before each check so the message names the failing
     * annotation. A class-level failure ends the check for that class, while field failures are
     * recorded and the scan goes on; returns true only if nothing failed.
     */
    private static boolean isAllResourcesResolvable(@NotNull Class<?> clazz, @NotNull List<String> errors) {

        String tmpErr = null;
        try {
            // contentLayout
            ContentLayout contentLayout = clazz.getAnnotation(ContentLayout.class);
            tmpErr = clazz.getName() + "@ContentLayout";
            if (contentLayout != null) {
                getResIdByName(contentLayout.value());
            }
            // end contentLayout

            // preferencesXml
            tmpErr = clazz.getName() + "@PreferencesXml";
            PreferencesXml preferencesXml = clazz.getAnnotation(PreferencesXml.class);
            if (preferencesXml != null) {
                getResIdByName(preferencesXml.value());

                tmpErr = clazz.getName() + "@PreferencesXml.prefNameResIdName";
                if (!StrUtils.isNullOrEmpty(preferencesXml.prefNameResIdName())) {
                    getResIdByName(preferencesXml.prefNameResIdName());
                }
            }
            // end preferencesXml

            // fields
            Field[] fields = clazz.getDeclaredFields();
            BindView bindViewAnn;
            BindPreference bindPreferenceAnn;
            boolean allOk = true;
            for (Field f : fields) {

                try {
                    tmpErr = clazz.getName() + "." + f.getName() + "@BindView";
                    // bindView
                    if ((bindViewAnn = f.getAnnotation(BindView.class)) != null) {
                        // Successful lookups also fill the shared cache, so later binding of this
                        // class hits it.
                        getResIdByName(bindViewAnn.value());
                    }
                    // end bindView

                    tmpErr = clazz.getName() + "." + f.getName() + "@RefMethod";
                    // bindPreferences
                    if ((bindPreferenceAnn = f.getAnnotation(BindPreference.class)) != null) {
                        getResIdByName(bindPreferenceAnn.value());
                    }
                    // end bindPreferences

                } catch (Exception e) {
                    errors.add(tmpErr + "; " + e.getMessage());
                    allOk = false;
                }

            }
            // end fields

            return allOk;

        } catch (Exception e) {
            errors.add(tmpErr + "; " + e.getMessage());
            return false;
        }
    }

    @Nullable
    public static List<String> checkResourceResolvable() {
        DexFile dex = null;
        try {
            List<String> errors = new ArrayList<String>();

            String packageApk = findPackageApk(ExFactory.getContext().getPackageName());
            dex = new DexFile(packageApk);
            Enumeration<String> classes = dex.entries();
            String className;
            while (classes.hasMoreElements()) {
                // Support library classes, jetbrains classes and ExPreferenceFragment classes are
                // skipped.
                if ((className = classes.nextElement()).startsWith("android.support.") ||
                        className.startsWith("jetbrains.") ||
                        className.endsWith("ExPreferenceFragment")) {
                    continue;
                }

                // Class.forName also runs each class's static initializers. The boolean result is
                // ignored because errors already carries every failure.
                isAllResourcesResolvable(Class.forName(className), errors);
            }

            if (errors.size() > 0) {
                for (String s : errors) {
                    L.e("Resource not found for: %s", s);
                }
            }

            return errors;
        } catch (Exception e) {
            L.e("zzz", e);
        } finally {
            if (dex != null) {
                try {
                    dex.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Returns the counter and then increments it, so successive calls in one process yield 1, 2, 3
     * and so on.
     */
    public static int genInstanceId() {
        return instanceIdGenerator++;
    }

}
