/*
 * Gives process-wide static access to one shared Android Context. Every method forwards to the
 * protected static mContext, so a subclass or code in this package must assign it before the first
 * call, or each call fails with NullPointerException. Most methods are plain pass-throughs; beyond
 * forwarding they only cast system services and read integer and boolean resources. The toast
 * helpers are the exception. They check the thread through ExFactory before calling Toast, and the
 * resource-id overloads resolve their text first and then follow the same path.
 */
package tiny.lib.misc.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

public class BaseStaticContext {
    /**
     * Shared by every static method and by subclasses, with no synchronization. Whatever Context
     * was assigned last is the one all callers use.
     */
    protected static Context mContext;

    @NotNull
    public static Context getContext() {
        return mContext;
    }

    @NotNull
    public static Resources getResources() {
        return mContext.getResources();
    }

    @NotNull
    public static ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    /**
     * The cast is unchecked and T is never compared with the service. Asking for a type that does
     * not match makes the ClassCastException appear at the caller's assignment, not in this
     * method.
     */
    @NotNull
    public static <T> T getSystemService(@NotNull String service) {
        return (T) mContext.getSystemService(service);
    }

    @Nullable
    public static ComponentName startService(Intent intent) {
        return mContext.startService(intent);
    }

    public static boolean stopService(Intent intent) {
        return mContext.stopService(intent);
    }

    public static void unbindService(@NotNull ServiceConnection conn) {
        mContext.unbindService(conn);
    }

    public static void unregisterReceiver(@NotNull BroadcastReceiver br) {
        mContext.unregisterReceiver(br);
    }

    public static void startActivity(@NotNull Intent intent) {
        mContext.startActivity(intent);
    }

    public static void sendBroadcast(@NotNull Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public static void sendBroadcast(@NotNull Intent intent, String receiverPermission) {
        mContext.sendBroadcast(intent, receiverPermission);
    }

    public static void sendOrderedBroadcast(@NotNull Intent intent, String receiverPermission) {
        mContext.sendOrderedBroadcast(intent, receiverPermission);
    }

    public static void sendOrderedBroadcast(@NotNull Intent intent, String receiverPermission,
                                            BroadcastReceiver resultReceiver, Handler scheduler,
                                            int initialCode, String initialData, Bundle initialExtras) {
        mContext.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler,
                initialCode, initialData, initialExtras);
    }

    public static void sendStickyBroadcast(@NotNull Intent intent) {
        mContext.sendStickyBroadcast(intent);
    }

    public static void sendStickyOrderedBroadcast(@NotNull Intent intent,
                                                  BroadcastReceiver resultReceiver, Handler scheduler,
                                                  int initialCode, String initialData, Bundle initialExtras) {
        mContext.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler,
                initialCode, initialData, initialExtras);
    }

    @Nullable
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mContext.registerReceiver(receiver, filter);
    }

    @Nullable
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
                                          String permission, Handler scheduler) {
        return mContext.registerReceiver(receiver, filter, permission, scheduler);
    }

    @NotNull
    public static String getString(int resID) {
        return mContext.getString(resID);
    }

    @NotNull
    public static String getString(int resID, Object... formatArgs) {
        return mContext.getString(resID, formatArgs);
    }

    public static int getInt(int resId) {
        // Goes through Resources because Context has no direct integer getter. An unknown id
        // surfaces as the Resources lookup exception.
        return mContext.getResources().getInteger(resId);
    }

    public static boolean getBoolean(int resId) {
        return mContext.getResources().getBoolean(resId);
    }

    @NotNull
    public static String getPackageName() {
        return mContext.getPackageName();
    }

    @NotNull
    public static PackageManager getPackageManager() {
        return mContext.getPackageManager();
    }

    public static boolean bindService(@NotNull final Intent intent, @NotNull final ServiceConnection conn, final int flags) {
        return mContext.bindService(intent, conn, flags);
    }

    public static void showToast(final CharSequence text, final int duration) {
        // Off the UI thread, hands ExFactory.runOnUiThread a Runnable that calls this same method
        // again, where the thread check is repeated before Toast.makeText. In that case this call
        // returns without showing anything itself.
        if (!ExFactory.isOnUiThread()) {
            ExFactory.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text, duration);
                }
            });
            return;
        }
        Toast.makeText(mContext, text, duration).show();
    }

    public static void showToast(final CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final int resId, final int duration) {
        // The string is resolved on the calling thread before any hop, so only the text travels in
        // the Runnable.
        showToast(getString(resId), duration);
    }

    public static void showToast(final int resId) {
        showToast(getString(resId));
    }
}
