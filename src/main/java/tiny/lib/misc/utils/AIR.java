/*
 * Looks up Android framework resource ids by name at runtime, using reflection. A name such as
 * android.R.layout.x or com.android.internal.R.layout.x is split into a nested R class suffix and
 * a field name. The class is loaded with Class.forName and kept in the map for its prefix, then
 * the static field is read. Resolved int and int[] values go into one cache keyed by the full
 * name, so repeated lookups skip reflection. A static flag decides whether a failed lookup throws
 * or returns a default.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for resolving android framework resources at runtime.
 * This should only be used if needed.
 */
public class AIR {

    /**
     * The "$" forms are the binary names of the nested R classes that Class.forName needs; the "."
     * forms match the dotted names callers pass in.
     */
    private static final String INTERNAL_CLASS_PREFIX = "com.android.internal.R$";
    private static final String INTERNAL_PREFIX = "com.android.internal.R.";
    private static final String PUBLIC_CLASS_PREFIX = "android.R$";
    private static final String PUBLIC_PREFIX = "android.R.";

    @NotNull
    private final static HashMap<String, Class<?>> typesInternal = new HashMap<String, Class<?>>();
    @NotNull
    private final static HashMap<String, Class<?>> typesPublic = new HashMap<String, Class<?>>();
    @NotNull
    private final static HashMap<String, Object> cache = new HashMap<String, Object>();

    /**
     * When false, unknown prefixes and missing classes or fields give null or the caller's default
     * instead of an exception.
     */
    private static boolean throwIfNotFound = false;

    @NotNull
    private static Class<?> findResClass(String classPrefix, String classSuffix) {
        String fullClassName = classPrefix + classSuffix;
        try {
            return Class.forName(fullClassName);
        } catch (Exception e) {
            throw new RuntimeException("Can't find class '" + fullClassName + "'");
        }
    }

    private static void putResClass(String classSuffix) {
        typesInternal.put(classSuffix, findResClass(INTERNAL_CLASS_PREFIX, classSuffix));
        typesPublic.put(classSuffix, findResClass(PUBLIC_CLASS_PREFIX, classSuffix));
    }

    @NotNull
    private static Class<?> findResClass(@NotNull HashMap<String, Class<?>> types, String classSuffix, String classPrefix) {
        // Returns the stored class if there is one; otherwise it loads and stores it. A failed
        // load throws before the put, so failures are never stored.
        Class<?> type = types.get(classSuffix);
        if (type != null)
            return type;
        type = findResClass(classPrefix, classSuffix);
        types.put(classSuffix, type);
        return type;
    }

    @Nullable
    private static Field resolveField(@NotNull String fqResName) {
        final HashMap<String, Class<?>> types;
        final String prefix;
        final String classPrefix;

        if (fqResName.startsWith(INTERNAL_PREFIX)) {
            types = typesInternal;
            prefix = INTERNAL_PREFIX;
            classPrefix = INTERNAL_CLASS_PREFIX;

        } else if (fqResName.startsWith(PUBLIC_PREFIX)) {
            types = typesPublic;
            prefix = PUBLIC_PREFIX;
            classPrefix = PUBLIC_CLASS_PREFIX;

        } else {
            if (throwIfNotFound) {
                throw new RuntimeException("Unknown prefix of resource '" + fqResName + "'");
            } else {
                return null;
            }
        }

        // Example: for "android.R.layout.list_content" the prefix "android.R." leaves
        // "layout.list_content". dotIdx is 6, so the class suffix is "layout" (loaded as
        // android.R$layout) and the field is "list_content". A dotIdx below 1 means there is no
        // dot or the class part is empty; this throws whatever throwIfNotFound says.
        String resPath = fqResName.substring(prefix.length());
        int dotIdx = resPath.indexOf('.');
        if (dotIdx < 1) {
            throw new RuntimeException("Not a valid fq resource name " + fqResName);
        }

        String classSuffix = resPath.substring(0, dotIdx);
        String fieldName = resPath.substring(dotIdx + 1);

        try {
            Class<?> resClass = findResClass(types, classSuffix, classPrefix);
            Field field = resClass.getDeclaredField(fieldName);
            // Lets fields that are not public be read as well.
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            if (throwIfNotFound) {
                throw new RuntimeException("Can't find resource " + fqResName, e);
            } else {
                return null;
            }
        }
    }

    /**
     * Specify weather an exception should be thrown when an invalid field
     * is accessed. Default is false
     */
    public static void setThrowIfNotFound(boolean throwIfNotFound) {
        AIR.throwIfNotFound = throwIfNotFound;
    }

    /**
     * Get the resource id of a fully qualified resource name, when not found returns 0
     */
    public static int r(@Nullable String fqResName) {
        return r(fqResName, 0);
    }

    /**
     * Get the resource id of a fully qualified resource name.
     *
     * @param fqResName    fully qualified resource name including the full package,
     *                     e.g. <code>com.android.internal.R.layout.list_content</code>
     * @param defaultValue value to return when the field cannot be resolved.
     * @return the resource id or <i>defaultValue</i> if not found and setThrowIfNotFound(true)
     * was not called.
     */
    public static int r(@Nullable String fqResName, int defaultValue) {
        if (fqResName == null) {
            throw new NullPointerException("fqResName is null");
        }

        // The cache is shared with ra, so each name has to be read through the same method every
        // time, or this cast fails.
        Integer id = (Integer) cache.get(fqResName);
        if (id != null) {
            return id;
        }

        Field field = resolveField(fqResName);
        if (field == null) {
            if (throwIfNotFound) {
                throw new RuntimeException("Can't find field for " + fqResName);
            } else {
                return defaultValue;
            }
        }

        try {
            // The null target reads the static field. Only successes are cached, so a name that
            // isn't found is resolved again on every call.
            int resId = field.getInt(null);
            cache.put(fqResName, resId);
            return resId;
        } catch (Exception e) {
            throw new RuntimeException("Can't get resource value " + fqResName, e);
        }
    }

    @Nullable
    public static int[] ra(@Nullable String fqResName) {
        if (fqResName == null) {
            throw new NullPointerException("fqResName is null");
        }

        // Like r, but reads an int[] field, and returns null instead of a default when the name is
        // not found and the flag is off.
        int[] array = (int[])cache.get(fqResName);
        if (array != null) {
            return array;
        }

        Field field = resolveField(fqResName);
        if (field == null) {
            if (throwIfNotFound) {
                throw new RuntimeException("Can't find field for " + fqResName);
            } else {
                return null;
            }
        }

        try {
            int[] ids = (int[]) field.get(null);
            cache.put(fqResName, ids);
            return ids;
        } catch (Exception e) {
            throw new RuntimeException("Can't get resource value " + fqResName, e);
        }
    }

}
