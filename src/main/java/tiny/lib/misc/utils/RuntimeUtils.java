package tiny.lib.misc.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

public class RuntimeUtils {
    /**
     * Возвращает запущен ли сервис или нет<br/>
     */
    public static boolean isServiceRunning(@NotNull Context ctx, @NotNull Class serviceClass) {
        // getName gives the binary name, with '$' for nested classes, which is the form
        // ComponentName.getClassName returns.
        return isServiceRunning(ctx, serviceClass.getName());
    }

    /**
     * Возвращает запущен ли сервис этого приложения или нет<br/>
     *
     * @param serviceClassFullName имя класса сервиса
     */
    public static boolean isServiceRunning(@NotNull Context ctx, String serviceClassFullName) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the returned list. The package check below stops a
        // same-named service of another app from matching.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        String packageName = ctx.getPackageName();
        for (ActivityManager.RunningServiceInfo service : services) {
            ComponentName componentName = service.service;
            String servicePackageName = componentName.getPackageName();
            if (packageName.equals(servicePackageName) && serviceClassFullName.equals(componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Возвращает версию приложения на данных момент
     *
     * @param titlePattern шаблон заголовка, если старый - тупо оклеить версией, если с мнемоникой %s - подставить
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @NotNull
    public static String getApplicationVersion(@Nullable String titlePattern) {
        Context context = ExFactory.getContext();

        String ver = "unknown";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            // Example: versionName "1.2" and versionCode 34 give "1.2 rev 34". If the lookup
            // fails, "unknown" remains.
            ver = info.versionName + " rev " + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (titlePattern == null) {
            return ver;
        }
        // Example: pattern "MyApp" gives "MyApp 1.2 rev 34".
        if (!titlePattern.contains("%s")) {
            return titlePattern + ' ' + ver;
        }
        // Only one argument is supplied, so the pattern must hold a single specifier. Example:
        // "v%s" gives "v1.2 rev 34".
        return String.format(titlePattern, ver);
    }

    /**
     * Возвращает текущую метку приложения на данных момент
     *
     * @return label or another unknown value
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @NotNull
    public static String getApplicationLabel() {
        Context context = ExFactory.getContext();
        CharSequence label = null;

        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo info = pkgManager.getPackageInfo(
                    context.getPackageName(), 0);
            label = info.applicationInfo.loadLabel(pkgManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (label == null) {
            return "unknown";
        }
        return label.toString();
    }

    /**
     * @param packageName package to look up
     * @param flag        combination of flags, can be from 0 to GET_*
     * @return package info representing installed package for inspect or null if package not found
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Nullable
    public static PackageInfo getPackageInfo(final String packageName, int flag) {
        Context ctx = ExFactory.getContext();
        PackageInfo info = null;
        try {
            // A missing package throws NameNotFoundException, which is swallowed here so null is
            // returned. flag goes to PackageManager unchanged.
            info = ctx.getPackageManager().getPackageInfo(packageName, flag);
        } catch (Exception ignore) {
        }

        return info;
    }

    /**
     * check is package installed on device
     *
     * @param packageName package name to check
     * @return true if it is, otherwise false
     */
    public static boolean isPackageInstalled(final String packageName) {
        // Flag 0 requests the smallest PackageInfo, which is enough for an existence check.
        return getPackageInfo(packageName, 0) != null;
    }
}
