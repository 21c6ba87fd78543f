/*
 * Reaches the hidden android.os.SystemProperties class by reflection and exposes its string get
 * and set. The static initializer resolves both methods once, trying a public lookup and then a
 * declared one. If the class or either method cannot be found, inited stays false and every later
 * call returns its fallback ("" or false) instead of throwing.
 */
package tiny.lib.misc.os;

import android.os.Build;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.L;

public class SystemProperties
{

    private static boolean inited = false;

    private static Method sysPropsGet;

    private static Method sysPropsSet;

    static {
        try {
            // Builds the class name from Build's own name, so both resolve in the android.os
            // package.
            Class<?> clazz = Class.forName(Build.class.getName().replace("Build", "SystemProperties"));

            try {
                sysPropsGet = clazz.getMethod("get", String.class);
            } catch (Exception e) {
                try {
                    sysPropsGet = clazz.getDeclaredMethod("get", String.class);
                } catch (Exception ee) {
                    throw new RuntimeException("Can't find SystemProperties.get()", ee);
                }
            }
            // Lets a method found only through getDeclaredMethod be invoked even if it is not
            // public.
            sysPropsGet.setAccessible(true);

            try {
                sysPropsSet = clazz.getMethod("set", String.class, String.class);
            } catch (Exception e) {
                try {
                    sysPropsSet = clazz.getDeclaredMethod("set", String.class, String.class);
                } catch (Exception e2) {
                    throw new RuntimeException("Can't find SystemProperties.set()", e2);
                }
            }
            sysPropsSet.setAccessible(true);
            inited = true;
        } catch (Exception e) {
            inited = false;
            L.e("Can't initialize SystemProperties class", e);
        }
    }

    @NotNull
    public static String get(@NotNull String key) {
        if (!inited) {
            return "";
        }
        try {
            Object res = sysPropsGet.invoke(null, key);
            // A null or non-String result becomes "".
            return res == null ? "" : (res instanceof String ? (String)res: "");
        } catch (Exception e) {
            L.e("SystemProperties.get(%s)", e, key);
        }
        return "";
    }

    public static int getInt(@NotNull String key, int def) {
        // A missing property comes back as "", which fails parsing and yields def, as does any
        // non-numeric value.
        String val = get(key);
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Returns true only when the reflective call completed without throwing.
     */
    public static boolean set(@NotNull String key, @NotNull String val) {
        if (!inited) {
            return false;
        }
        try {
            sysPropsSet.invoke(null, key, val);
            return true;
        } catch (Exception e) {
            L.e("SystemProperties.set(%s, %s)", e, key, val);
        }
        return false;
    }

}
