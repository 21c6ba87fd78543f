package tiny.lib.misc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

/**
 * Density conversions and lookups of resources by name. The two string caches are plain HashMaps,
 * used without synchronization, and live for the whole process.
 */
public class ResourceUtils {

    private final static boolean DEBUG = false;
    @NotNull
    private static HashMap<String, String> cachedResourceStrings = new HashMap<String, String>();

    /**
     * Converts pixels to dp using global density in adapter with outer application context
     *
     * @param pixels input value in pixels
     * @return calculated value in device-independent pixels
     */
    public static int pixels2dp(int pixels) {
        float density = ExFactory.getResources().getDisplayMetrics().density;
        // Example: density 2.0 and 45 px give round(22.5) = 23 dp; halves round up.
        return Math.round(pixels / density);
    }

    /**
     * Converts dp to pixels using global density in adapter with outer application context
     *
     * @param dp input value in device-independent pixels
     * @return calculated value in pixels
     */
    public static int dp2pixels(int dp) {
        float density = ExFactory.getResources().getDisplayMetrics().density;
        // Example: density 1.5 and 10 dp give 15 px.
        return Math.round(density * dp);
    }

    /**
     * Returns the first resource id stored in a typed array resource
     *
     * @param attrResId id of a typed array resource
     * @return resource id of its first item or 0
     */
    public static int getAttributeResIdValue(int attrResId) {
        // Typed arrays are pooled, so recycle must follow the read. An empty array yields 0.
        TypedArray ta = ExFactory.getResources().obtainTypedArray(attrResId);
        int resId = 0;
        if (ta != null) {
            if (ta.length() > 0)
                resId = ta.getResourceId(0, 0);
            ta.recycle();
        }
        return resId;
    }

    /**
     * Reads raw resource (from res/raw) and try to convert it to string using UTF8 charset<br/>
     *
     * @param ctx   application context (not a local app one)
     * @param resId resource id to load
     * @return converted string (what was read before an error) or null if nothing could be read
     */
    @Nullable
    public static String getRawString(@NotNull final Context ctx, int resId) {
        InputStream is = ctx.getResources().openRawResource(resId);
        InputStreamReader reader = new InputStreamReader(is, Charset.forName("UTF8"));
        try {
            StringBuilder buf = null;
            try {
                // available() is only a capacity hint. If it throws, buf stays null and null is
                // returned. An IOException while reading returns the text read so far.
                buf = new StringBuilder(is.available());

                char[] readBuffer = new char[512];
                int n;
                do {
                    // read returns -1 at the end of the stream. It returns 0 only for an empty
                    // buffer, which never happens here.
                    n = reader.read(readBuffer);
                    if (n > 0) {
                        buf.append(readBuffer, 0, n);
                    }
                } while (n >= 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return buf != null ? buf.toString() : null;
        } finally {
            try {
                // Closing the reader also closes the raw resource stream.
                reader.close();
            } catch (IOException ignore) {
            }
        }
    }


    /**
     * Calculates resource id corresponding to input resource name. Useful to get small images for tabs
     *
     * @param res     app resources
     * @param pkgName package name where should resource be looked up
     * @param resType "string", "raw", "draw" & etc. sub-directory of a resource
     * @param resName resource name (same as file name + ext)
     * @return calculated resource id
     */
    public static int getNamedResourceId(@Nullable final Resources res, @NotNull final String pkgName, @NotNull final String resType,
                                         @NotNull final String resName) {
        if (res == null) {
            return 0;
        }
        return res.getIdentifier(resName, resType, pkgName);
    }

    /**
     * Calculates resource id corresponding to input resource name. Useful to get small images for menu
     *
     * @param ctx     may use app context to avoid resource leaking
     * @param resType "string", "raw", "draw" & etc. sub-directory of a resource
     * @param resName resource name (same as file name + ext)
     * @return calculated resource id
     */
    public static int getNamedResourceId(@Nullable final Context ctx, @NotNull final String resType,
                                         @NotNull final String resName) {
        if (ctx == null) {
            return 0;
        }
        return getNamedResourceId(ctx.getResources(), ctx.getPackageName(), resType, resName);
    }

    /**
     * A call with exactly three arguments picks this overload over the varargs one, so no
     * formatting is applied.
     */
    @Nullable
    @SuppressWarnings({"UnusedDeclaration"})
    public static String getNamedResourceString(@NotNull final Context context, final String resName,
                                                @NotNull final String defStr) {
        int resId = getNamedResourceId(context, "string", resName);
        if (resId == 0) {
            return defStr;
        }
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException ignore) {
        }
        return defStr;
    }

    /**
     * Calculates string resource value and format it by mask and arguments specified
     */
    @NotNull
    public static String getNamedResourceString(@NotNull final Context context, final String resName,
                                                @NotNull final String defStr, Object... args) {
        int resId = getNamedResourceId(context, "string", resName);
        // A name with no id, like the NotFoundException path, formats defStr with args, and a bad
        // specifier there throws IllegalFormatException.
        if (resId == 0) {
            return String.format(defStr, args);
        }
        try {
            return context.getString(resId, args);
        } catch (Resources.NotFoundException ignore) {
        }
        return String.format(defStr, args);
    }

    /**
     * Gets resource id. please use "android.R.string.name" to encode OS id
     *
     * @param resourceName name, can use '.' delims
     * @return resource id or 0 if not found
     */
    public static int getNameResourceId(@NotNull final Context context, @NotNull String resourceName) {
        try {
            // Example: "R.string.app_name" looks up string app_name in the app package.
            // "android.R.string.ok" uses package "android" and skips the "R" part. The package
            // must be one segment without dots. Too few parts end in the catch and give 0, and
            // extra parts are ignored.
            String[] parts = resourceName.split("\\.");
            if (parts == null || parts.length <= 0) return 0;
            // AnyOSResPrefix.tab.types.Game
            int i = 0;
            String packageName = null;
            if (!parts[0].equals("R")) {
                packageName = parts[0];//AnyOSResPrefix
                i++;
            }
            if (packageName == null) {
                // app default rs
                packageName = context.getPackageName();
            }
            String typeName = parts[++i];//tab
            String file_name = parts[++i];//types
            return context.getResources().getIdentifier(file_name, typeName, packageName);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Calculates integer resource value
     *
     * @return get integer resource referenced by van or it's default value if not found
     */
    public static int getNamedResourceInt(@NotNull final Context context, final String resName, int defInt) {
        int resId = getNamedResourceId(context, "integer", resName);
        if (resId == 0) {
            return defInt;
        }
        // Only a missing name gives defInt. An id that resolves to a non-integer resource throws
        // from getInteger.
        return context.getResources().getInteger(resId);
    }


    @NotNull
    private static HashMap<String, String> cachedStringDefValues = new HashMap<String, String>();

    /**
     * gets string instance asuming that it was defined earlier<br/>
     *
     * @param strId String ResId to get
     * @return parsed String or it's default value if not found
     */
    public static String getCachedResString(final String strId) {
        // A default must be registered with putDefaultStringValue before the first call for that
        // id. The first result is cached, and later defaults are ignored.
        return getCachedResourceString(ExFactory.getContext(), strId, cachedStringDefValues.get(strId));
    }


    /**
     * Set default value to get<br/>
     *
     * @param str_id String ResId to set defautlt value
     * @param value  default value to associate with state string id
     */
    public static void putDefaultStringValue(final String str_id, final String value) {
        cachedStringDefValues.put(str_id, value);
    }

    /**
     * return String instance. used to avoid multiple resources locks
     *
     * @param ctx          app context that holds current translation and stuff
     * @param str_id       String ResId to set defautlt value
     * @param defaultValue default value to associate with state string id
     * @return cached or loaded String resource associated with specified str_id or null if none found
     */
    public static String getCachedResourceString(@NotNull final Context ctx, final String str_id, String defaultValue) {
        // containsKey, not a null check, keeps a cached null from being looked up again. Whatever
        // the first call stores, including its default, is returned from then on.
        if (!cachedResourceStrings.containsKey(str_id)) {
            cachedResourceStrings.put(str_id, getNamedResourceString(ctx, str_id, defaultValue));
        }
        return cachedResourceStrings.get(str_id);
    }

    public static String getCachedResourceString(@NotNull final Context ctx, final String str_id, String defaultValue,
                                                 @Nullable final Object... args) {
        // The cache holds the unformatted pattern, so calls with different args share one lookup.
        // With no args the pattern is returned as is.
        String pattern = getCachedResourceString(ctx, str_id, defaultValue);
        if (pattern != null && args != null && args.length > 0) {
            return String.format(pattern, args);
        }
        return pattern;
    }

}
