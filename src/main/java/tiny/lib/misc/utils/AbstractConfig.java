package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import tiny.lib.log.L;
import tiny.lib.misc.utils.refs.ref;

/**
 * Класс-обертка для SharedPreferences, который позволяет работать с параметрами по их идентификаторам.
 * Внутри класса происходит поиск идентификаторов на строки.
 */
public abstract class AbstractConfig {

    /* abstract */
    @NotNull
    public abstract String getPrefName();

    /**
     * Shared by every config instance. The putIntf and getIntf overloads without an explicit scale
     * use it, so with 100, the float 1.23 is stored as the int 123.
     */
    private static float defaultScaleFactor = 100.0f;

    /**
     * The element separator for string arrays and sets stored as a single string. Changing it
     * makes previously stored arrays unreadable, because the parser needs the separator at the
     * very start.
     */
    protected static @NotNull String defStringArrayDelimiter = ";|;";

    protected Context mAppContext;
    private Resources mResources;
    private SharedPreferences mPrefs = null;

    /**
     * This takes effect for all instances at once. An int stored as 123 under scale 100 reads back
     * as 1.23, but as 0.123 after switching the scale to 1000.
     */
    public static void setFloat2IntScaleFactor(final float scale)
    {
        defaultScaleFactor = scale;
    }

    /**
     * The JSON is parsed in full before fromJSON runs, so malformed input returns false and leaves
     * the preferences untouched. The stream is not closed here.
     */
    public boolean readFromStream(@NotNull final InputStream inStream, final String... demandedKeys)
    {
        // Uses the platform default charset, while writeToStream always writes UTF-8.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        try {
            final StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators. This is harmless for JSON, which needs no line
            // breaks between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            final JSONObject jsonObject = new JSONObject(sb.toString());

            this.fromJSON(jsonObject, demandedKeys);

            return true;
        } catch (Exception e) {
            L.w("Config", "readFromStream()", e);
        }
        return false;
    }

    /**
     * The stream is neither flushed nor closed here; the caller owns it. Any failure is logged and
     * reported as false.
     */
    public boolean writeToStream(@NotNull final OutputStream ostr, final String... ignoredKeys)
    {
        try {
            final JSONObject jsonObject = this.toJSON(ignoredKeys);

            final String string = jsonObject.toString();
            ostr.write(string.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            L.e("Config.writeToStream()", e);
        }

        return false;
    }

    /**
     * Produces one object per key, e.g. {"volume":{"value":5,"type":"Integer"}}. The type is the
     * value's simple class name, and fromJSON dispatches on it.
     */
    @NotNull
    public JSONObject toJSON(final @Nullable String... ignoredKeys)
    {
        // The ignoredKeys arguments are removed from this map, so they never reach the output. A
        // null array means nothing is ignored.
        final Map<String, ?> all = getPrefs().getAll();

        if (ignoredKeys != null) {
            for (final String key : ignoredKeys) {
                all.remove(key);
            }
        }

        final JSONObject container = new JSONObject();

        for (final String key : all.keySet()) {
            final JSONObject item = new JSONObject();
            final Object value = all.get(key);

            try {
                if (value != null) {
                    item.put("value", value);
                    item.put("type", value.getClass().getSimpleName());
                    L.d("Config", "writing key: '%s', type: '%s', value: '%s'",
                            key, value.getClass().getSimpleName(), value);
                } else {
                    // A null value is written with only a type and no "value". fromJSON skips it,
                    // because "null" matches none of its types.
                    item.put("type", "null");
                    L.d("Config", "writing key: '%s', type: '%s', value: '%s'",
                            key, "null", "null");
                }

                container.put(key, item);
            } catch (Exception e) {
                L.e("Error", e);
            }
        }

        return container;
    }

    /**
     * Every stored key not named in demandedKeys is deleted first; then every entry with a
     * recognised type is written. With null or no demandedKeys, the whole file is cleared before
     * import.
     */
    public void fromJSON(@NotNull final JSONObject jsonObject, final @Nullable String... demandedKeys)
    {
        final Map<String, ?> localAll = getPrefs().getAll();

        if (demandedKeys != null) {
            for (final String key : demandedKeys) {
                localAll.remove(key);
            }
        }

        // remove all stored values no present in demandedKeys
        SharedPreferences.Editor editor = getPrefs().edit();
        // localAll now holds only the keys to drop. The demanded keys were taken out of it above,
        // so they keep their current values unless the JSON overwrites them.
        for (final String localKey : localAll.keySet()) {
            editor.remove(localKey);
        }
        // The removals are committed before the new values are put. A key that is both dropped and
        // imported therefore ends up with the imported value.
        editor.commit();

        editor = getPrefs().edit();

        //noinspection unchecked
        final Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            final String key = iterator.next();
            try {
                if (!jsonObject.has(key)) {
                    continue;
                }

                // Each entry must itself be an object with a "type" field. Anything else throws,
                // is logged, and only that key is skipped.
                final JSONObject element = jsonObject.getJSONObject(key);
                final String type = element.getString("type");
                L.d("Config", "reading key: '%s', type: '%s', value: '%s'", key, type, element.get("value"));
                // Accepts both boxed and primitive simple names, e.g. "Integer" or "int". Any
                // other type string is ignored without a warning.
                if (String.class.getSimpleName().equals(type)) {
                    editor.putString(key, element.getString("value"));
                } else if (Float.class.getSimpleName().equals(type) || float.class.getSimpleName().equals(type)) {
                    // Float values are read as double and narrowed to float.
                    editor.putFloat(key, (float)element.getDouble("value"));
                } else if (Integer.class.getSimpleName().equals(type) || int.class.getSimpleName().equals(type)) {
                    editor.putInt(key, element.getInt("value"));
                } else if (Long.class.getSimpleName().equals(type) || long.class.getSimpleName().equals(type)) {
                    editor.putLong(key, element.getLong("value"));
                } else if (Boolean.class.getSimpleName().equals(type) || boolean.class.getSimpleName().equals(type)) {
                    editor.putBoolean(key, element.getBoolean("value"));
                }
            } catch (Exception e) {
                L.w("Config", "fromJSON()", e);
            }
        }

        editor.commit();
    }

    protected AbstractConfig(@NotNull final Context context)
    {
        // Keeps the application context, so this object does not hold on to the Activity or
        // Service that created it.
        this.mAppContext = context.getApplicationContext();
    }

    /**
     * The preferences file is opened lazily on first use and cached for the lifetime of this
     * object.
     */
    public final SharedPreferences getPrefs() {
        if (mPrefs == null) {
            reloadPrefs();
        }


        return mPrefs;
    }

    public final Resources getResources() {
        if (mResources == null) {
            mResources = mAppContext.getResources();
        }
        return mResources;
    }

    /**
     * Wraps a SharedPreferences.Editor so puts can take string resource ids as keys. Nothing is
     * written until commit() or apply() is called.
     */
    public class Editor {
        private SharedPreferences.Editor mEditor = null;

        Editor(final SharedPreferences.Editor editor) {
            this.mEditor = editor;
        }

        @NotNull
        public Editor putInt(final int keyId, final int value) {
            this.mEditor.putInt(getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putInt(final @NotNull String key, final int value) {
            this.mEditor.putInt(key, value);
            return this;
        }

        @NotNull
        public Editor putLong(final int keyId, final long value) {
            this.mEditor.putLong(getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putLong(final @NotNull String key, final long value) {
            this.mEditor.putLong(key, value);
            return this;
        }

        @NotNull
        public Editor putFloat(final int keyId, final float value) {
            this.mEditor.putFloat(getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putFloat(final @NotNull String key, final float value) {
            this.mEditor.putFloat(key, value);
            return this;
        }

        @NotNull
        public Editor putIntf(final int keyId, final float value, final float scale) {
            // The cast truncates toward zero. With scale 100, 1.239f becomes 123 and -1.239f
            // becomes -123, so getIntf returns 1.23 and -1.23.
            this.mEditor.putInt(getKey(keyId), (int) (value * scale));
            return this;
        }

        @NotNull
        public Editor putIntf(final @NotNull String key, final float value, final float scale) {
            this.mEditor.putInt(key, (int) (value * scale));
            return this;
        }

        @NotNull
        public Editor putIntf(final int keyId, final float value) {
            putIntf(keyId , value , defaultScaleFactor);
            return this;
        }

        @NotNull
        public Editor putIntf(final @NotNull String key, final float value) {
            putIntf(key, value, defaultScaleFactor);
            return this;
        }

        @NotNull
        public Editor putBoolean(final int keyId, final boolean value) {
            this.mEditor.putBoolean(getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putBoolean(final @NotNull String key, final boolean value) {
            this.mEditor.putBoolean(key, value);
            return this;
        }

        @NotNull
        public Editor putString(final int keyId, final String value) {
            this.mEditor.putString(getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putString(final String key, final String value) {
            this.mEditor.putString(key, value);
            return this;
        }

        @NotNull
        public Editor putStringArray(final int keyId, final String[] value) {
            AbstractConfig.putStringArray(this.mEditor, getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putStringArray(final String key, final String[] value) {
            AbstractConfig.putStringArray(this.mEditor, key, value);
            return this;
        }

        @NotNull
        public Editor putStringSet(final int keyId, final Set<String> value) {
            AbstractConfig.putStringSet(this.mEditor, getKey(keyId), value);
            return this;
        }

        @NotNull
        public Editor putStringSet(final String key, final Set<String> value) {
            AbstractConfig.putStringSet(this.mEditor, key, value);
            return this;
        }

        @NotNull
        public Editor putFloatArray(final String key, final @NotNull float[] value)
        {
            final String[] str = new String[value.length];
            for (int i = 0; i < value.length; ++i) {
                // A null locale applies no localization, so the decimal separator is always '.'
                // and Float.parseFloat can read it back. "%f" keeps six decimals: 1.5f is stored
                // as "1.500000", and 1e-7f as "0.000000".
                str[i] = String.format((Locale)null, "%f", value[i]);
            }

            return putStringArray(key, str);
        }

        @NotNull
        public Editor putFloatArray(final int keyId, final @NotNull float[] value)
        {
            return putFloatArray(getKey(keyId), value);
        }

        @NotNull
        public Editor remove(final int keyId) {
            this.mEditor.remove(getKey(keyId));
            return this;
        }

        /**
         * The key is the string resource formatted with these arguments. It must match the
         * arguments used when the value was stored.
         */
        @NotNull
        public Editor remove(final int keyId, final Object... format) {
            this.mEditor.remove(getKey(keyId, format));
            return this;
        }

        public boolean commit() {
            return this.mEditor.commit();
        }

        /**
         * Be aware that if API level is < 9 it calls commit method
         */
        public void apply()
        {
            // Object Editor.apply() method is available since API level 9
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                this.mEditor.apply();
            } else {
                this.mEditor.commit();
            }
        }
    }

    /**
     * Opens the file only when none is cached, so after the first load this just returns this
     * instance. The unchecked cast throws ClassCastException at the call site if T is not this
     * object's class.
     */
    @NotNull
    public <T extends AbstractConfig> T reloadPrefs() {
        if (mPrefs == null) {
            this.mPrefs = this.mAppContext.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        }
        return (T)this;
    }

    @NotNull
    public Editor edit() {
        return new Editor(this.getPrefs().edit());
    }

    /**
     * Returns the given editor unchanged so several calls can share one batch. The caller still
     * has to commit or apply it.
     */
    @NotNull
    public Editor edit(final @Nullable Editor init) {
        if (init != null) {
            return init;
        } else {
            return new Editor(this.getPrefs().edit());
        }
    }

    /**
     * Returns the editor held by the ref, creating and storing a new one if the ref is empty.
     * @param ref Editor wrapped in a ref class
     * @return Editor held by the ref
     */
    public Editor edit(final @NotNull ref<Editor> ref) {
        // The editor is created on first demand and stored back into the ref. Later calls then
        // reuse the same batch.
        if (ref.v != null) {
            return ref.v;
        } else {
            ref.v = new Editor(this.getPrefs().edit());
            return ref.v;
        }
    }

    /**
     * Wraps an editor obtained elsewhere, possibly from a different preferences file than
     * getPrefs().
     */
    @NotNull
    public Editor edit(final SharedPreferences.Editor init) {
        return new Editor(init);
    }

    /**
     * A no-op when no editor was ever created through edit(ref), i.e. nothing was put.
     */
    public void apply(final @NotNull ref<Editor> ref) {
        if (ref.v == null) {
            return;
        }
        ref.v.apply();
    }

    /**
     * Keys are the text of string resources. Changing a key resource's text makes values stored
     * under the old text unreachable.
     */
    @NotNull
    public final String getKey(final int keyId) {
        return this.mAppContext.getString(keyId);
    }

    @NotNull
    public final String getKey(final int keyId, final java.lang.Object... formatArgs) {
        return this.mAppContext.getString(keyId, formatArgs);
    }

    public final boolean hasKey(final int keyId) {
        final SharedPreferences sp = this.getPrefs();
        final String key = this.getKey(keyId);
        return sp.contains(key);
    }

    /**
     * Find string in resources
     * @param id string id in R.string.*
     * @return string from resources
     */
    @Nullable
    public final String getResString(final int id) {
        // An id of 0 means "no default". Every getRes* method returns null, 0, 0.0f or false for
        // it.
        return id != 0 ? getResources().getString(id) : null;
    }

    /**
     * Find integer in resources
     * @param id integer id in R.integer.*
     * @return integer from resources
     */
    public final int getResInt(final int id) {
        return id != 0 ? getResources().getInteger(id) : 0;
    }

    /**
     * Find color in resources
     * @param id color id in R.color.*
     * @return color from resources
     */
    public final int getResColor(final int id) {
        return id != 0 ? getResources().getColor(id) : 0;
    }

    /**
     * Find integer in resources, read with Resources.getInteger().
     * @param id integer id in R.integer.*
     * @return integer from resources
     */
    public final int getResLong(final int id) {
        // Reads an integer resource, so defaults for long preferences are limited to the int
        // range.
        return id != 0 ? getResources().getInteger(id) : 0;
    }

    /**
     * Find boolean in resources
     * @param id boolean id in R.bool.*
     * @return boolean from resources
     */
    public final boolean getResBoolean(final int id) {
        return id != 0 ? getResources().getBoolean(id) : false;
    }

    /**
     * Find float in resources
     * @param id float id in string resources
     * @return float from resources
     */
    public final float getResFloat(final int id) {
        // Float defaults live in string resources. Float.parseFloat throws NumberFormatException
        // if the text is not a number.
        return id != 0 ? Float.parseFloat(getResString(id)) : 0.0f;
    }

    // Direct SharedPreferences access

    /**
     * Search for string parameter value in defined by SharedPreferences object.
     * If parameter is not found default string taken from resources.
     *
     * @param prefs  SharedPreferences object to search preferences for
     * @param keyId  preference id in string resources
     * @param defId  default value id in string resources
     * @return       string value of found preference or value from string resources
     */
    public final String getString(@NotNull final SharedPreferences prefs, final int keyId, final int defId) {
        return prefs.getString(getKey(keyId), getResString(defId));
    }

    public final int getInt(@NotNull final SharedPreferences prefs, final int keyId, final int defId) {
        return prefs.getInt(getKey(keyId), getResInt(defId));
    }

    /**
     * Put integer value associated with preference defined by keyId
     * @param keyId  key reference to string
     * @param value  integer to set
     */
    public final void putInt(final int keyId, final int value) {
        // Each call commits synchronously. Use edit() to batch several writes.
        putInt(getPrefs(), keyId, value);
    }

    /**
     * Put integer value associated with preference defined by keyId
     * Note: calls commit()
     * @param prefs  SharedPreferences object
     * @param keyId  key reference to string
     * @param value  integer to set
     */
    public final void putInt(@NotNull final SharedPreferences prefs, final int keyId, final int value) {
        putInt(prefs.edit(), keyId, value).commit();
    }

    /**
     * Put integer value to SharedPreferences.Editor
     * @param editor  SharedPreferences.Editor object
     * @param keyId   key reference to string
     * @param value   integer to set
     */
    @NotNull
    public final SharedPreferences.Editor putInt(@NotNull final SharedPreferences.Editor editor,  final int keyId, final int value) {
        // Only stages the value; the caller commits.
        editor.putInt(getKey(keyId), value);
        return editor;
    }

    /* long values */

    /**
     * Put long value associated with preference defined by keyId
     * @param keyId  key reference to string
     * @param value  long to set
     */
    public final void putLong(final int keyId, final long value) {
        putLong(getPrefs(), keyId, value);
    }

    /**
     * Put long value associated with preference defined by keyId
     * Note: calls commit()
     * @param prefs  SharedPreferences object
     * @param keyId  key reference to string
     * @param value  long to set
     */
    public final void putLong(@NotNull final SharedPreferences prefs, final int keyId, final long value) {
        putLong(prefs.edit(), keyId, value).commit();
    }

    /**
     * Put long value to SharedPreferences.Editor
     * @param editor  SharedPreferences.Editor object
     * @param keyId   key reference to string
     * @param value   long to set
     */
    @NotNull
    public final SharedPreferences.Editor putLong(@NotNull final SharedPreferences.Editor editor,  final int keyId, final long value) {
        editor.putLong(getKey(keyId), value);
        return editor;
    }

    public final int getIntFromString(@NotNull final SharedPreferences prefs, final int keyId, final int defId) {
        // The value is kept as a string. If both the stored value and the default are absent,
        // parseInt(null) throws NumberFormatException.
        return Integer.parseInt(getString(prefs, keyId, defId));
    }

    public final boolean getBoolean(@NotNull final SharedPreferences prefs, final int keyId, final int defId) {
        return prefs.getBoolean(getKey(keyId), getResBoolean(defId));
    }

    public final boolean getBoolean(final int keyId, final int defId) {
        return getPrefs().getBoolean(getKey(keyId), getResBoolean(defId));
    }

    public final boolean getBoolean(@NotNull final String key, final int defId) {
        return getPrefs().getBoolean(key, getResBoolean(defId));
    }

    public final float getFloat(@NotNull final SharedPreferences prefs, final int keyId, final int defId) {
        return prefs.getFloat(getKey(keyId), getResFloat(defId));
    }

    public final float getFloat(final int keyId, final int defId) {
        return getPrefs().getFloat(getKey(keyId), getResFloat(defId));
    }

    public final float getFloat(@NotNull final String key, final int defId) {
        return getPrefs().getFloat(key, getResFloat(defId));
    }

    /**
     * getIntf() backed up with XML resources R.integer.*.
     * Value retrieved as (float = (int) / scaleFactor)
     * @param keyId id of SharedPreferences suitable key R.string.*
     * @param defId id of def value from R.integer.*
     * @return calculated value (def or from stored in preferences)
     */
    public final float getIntf(final int keyId, final int defId, final float scaleFactor) {
        // With scaleFactor 100, a stored 250 or an R.integer default of 250 yields 2.5f.
        return ((float)getPrefs().getInt(getKey(keyId), getResInt(defId)) / scaleFactor);
    }
    public final float getIntf(final int keyId, final int defId) {
        return getIntf(keyId , defId , defaultScaleFactor);
    }

    public final int getColor(final int keyId, final int defId) {
        return getPrefs().getInt(getKey(keyId), getResColor(defId));
    }

    public final long getLong(final int keyId, final int defId) {
        return getPrefs().getLong(getKey(keyId), getResLong(defId));
    }
    public final long getLong(final @NotNull String key, final int defId) {
        return getPrefs().getLong(key, getResLong(defId));
    }

    /**
     * Return as integer value was saved as string in preferences.
     * @param keyId id of SharedPreferences suitable key R.string.*
     * @param defId id of def value from R.string.*
     * @return int read from preference
     */
    public final int getIntFromString(final int keyId, final int defId) {
        final SharedPreferences pref = this.getPrefs();
        return Integer.parseInt(pref.getString(this.getKey(keyId), this.getResString(defId)));
    }

    /* String Resources section */

    /**
     * Get string array from resources.
     * @param id of resource in R.array.*
     * @return string array from resources
     */
    @Nullable
    public final String[] getResStringArray(final int id) {
        return id == 0 ? null : getResources().getStringArray(id);
    }

    /* String Preferences section */

    /* Public interface */

    public final String getString(final int keyId, final int defId) {
        return getPrefs().getString(getKey(keyId), getResString(defId));
    }
    public final String getString(final String key, final String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public final void putString(final int keyId, final String value ) {
        putString(getPrefs(), keyId, value);
    }
    public final void putString(final String key, final String value ) {
        putString(this.getPrefs().edit(), key, value).commit();
    }

    public final void putString(@NotNull final SharedPreferences prefs, final int keyId, final String value) {
        putString(prefs.edit(), keyId, value).commit();
    }
    public final void putString(@NotNull final SharedPreferences prefs, final String key, final String value) {
        putString(prefs.edit(), key, value).commit();
    }

    @NotNull
    public final SharedPreferences.Editor putString(@NotNull final SharedPreferences.Editor editor, final int keyId, final String value) {
        editor.putString(getKey(keyId), value);
        return editor;
    }
    @NotNull
    public final SharedPreferences.Editor putString(@NotNull final SharedPreferences.Editor editor, final String key, final String value) {
        editor.putString(key, value);
        return editor;
    }

    @Nullable
    public static String[] getStringArray(@NotNull final SharedPreferences prefs, final String key, final String[] defValueRes) {
        // Reads the raw string with a null default, so a missing key falls back to defValueRes. A
        // stored empty string yields an empty array instead.
        return ArrayUtils.stringToStringArray(prefs.getString(key, null), defValueRes, defStringArrayDelimiter);
    }

    @Nullable
    public final String[] getStringArray(final int keyId, final int defValueId) {
        // The result is null when the key is absent and defValueId is 0.
        return getStringArray(getPrefs(), mAppContext.getString(keyId), getResStringArray(defValueId));
    }

    /**
     * Retrieve string set from SharedPreferences object.
     *
     * @param prefs     SharedPreferences object
     * @param key       key string
     * @param defValue  default value
     * @return defValue for undefined key, empty set for empty set, or elements for present set
     */
    @Nullable
    public static Set<String> getStringSet(@NotNull final SharedPreferences prefs, final String key, final Set<String> defValue) {
        return ArrayUtils.stringToStringSet( prefs.getString(key, null), defValue, defStringArrayDelimiter );
    }

    @NotNull
    public final Set<String> getStringSet(final int keyId, final int defValueRes) {
        // A null default is passed so an absent key can be told apart from a stored empty set.
        final Set<String> set = getStringSet(getPrefs(), mAppContext.getString(keyId), null);

        if (set == null) {
            final String[] def = getResStringArray(defValueRes);
            // Falls back to the resource array. It returns an empty set, never null, when
            // defValueRes is 0.
            final HashSet<String> hashSet = new HashSet<String>(def != null ? def.length : 0);

            if (def != null) {
                Collections.addAll(hashSet, def);
            }

            return hashSet;
        }

        return set;
    }

    @NotNull
    public final float[] getFloatArray(final int keyId, final int defValueId)
    {
        final String[] strings = getStringArray(keyId, defValueId);

        // Both a missing key and a 0 default id end up here as an empty array.
        if (strings == null) {
            return new float[0];
        }

        final float[] result = new float[strings.length];

        for (int i = 0; i < strings.length; ++i) {
            try {
                result[i] = Float.parseFloat(strings[i]);
            } catch (NumberFormatException err) {
                // Unparsable elements become 0.0f instead of failing the whole read.
                result[i] = 0.0f;
            }
        }

        return result;
    }

    /**
     * Add string array to preferences.
     */
    public static void putStringArray(@NotNull final SharedPreferences.Editor editor, final String key, final String[] values) {
        // Stored as one delimited string, e.g. {"a","b"} becomes ";|;a;|;b;|;". Elements must not
        // contain the delimiter.
        editor.putString(key, ArrayUtils.stringArrayToString(values, defStringArrayDelimiter));
    }

    public final void putStringArray(@NotNull final SharedPreferences.Editor editor , final int keyId, final String[] values) {
        editor.putString(this.mAppContext.getString(keyId),
                ArrayUtils.stringArrayToString(values, defStringArrayDelimiter));
    }

/**
 * Store string array to preferences.
 *
 * @param editor SharedPreferences Editor
 * @param key    parameter key
 * @param values string set to store, otherwise body of the set would be an empty string
 */
public static void putStringSet(@NotNull final SharedPreferences.Editor editor, final String key, final Set<String> values) {
    // Stored as a String, not as a native string set. It must be read with getStringSet here;
    // SharedPreferences.getStringSet throws ClassCastException on this key.
    editor.putString(key, ArrayUtils.stringSetToString(values, defStringArrayDelimiter));
}

/* String Preferences section - END */
// region Enums store interface

    /**
     * getEnum() searches for the enum value stored in int format
     * @param clazz   Enum type to retrieve
     * @param keyId   key id in resources
     * @param defId   default value id in R.integer.*, used when no element was found in preferences
     * @return Enum value for the int stored under the key
     */
    @NotNull
    public final <E extends Enum> E getEnum(@NotNull final Class<E> clazz, int keyId, int defId) {
        // The stored int, or its R.integer default, is passed to Enums.from with clazz.
        return Enums.from(clazz, this.getInt(getPrefs(), keyId, defId));
    }

// endregion
}
