/*
 * Wraps one Context given at construction and forwards resource, string, package, broadcast,
 * service and system-service calls to it, an instance counterpart of the static helpers in
 * BaseStaticContext. Each method is a direct pass-through, so results, exceptions and threading
 * rules are those of the wrapped Context. Subclasses can read or replace that Context through the
 * protected field.
 */
package tiny.lib.misc.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExContextWrapper {
    /**
     * Set by the constructor and never null-checked afterwards; every forwarding method
     * dereferences it directly.
     */
    protected Context mContext;

    public ExContextWrapper(@NotNull Context mContext) {
        this.mContext = mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    @NotNull
    public String getString(int resID) {
        return mContext.getString(resID);
    }

    @NotNull
    public String getString(int resID, Object... formatArgs) {
        // formatArgs are applied as String.format would apply them to the resource's string, so
        // their count and types must match its placeholders.
        return mContext.getString(resID, formatArgs);
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    public void sendBroadcast(@NotNull Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public void sendBroadcast(@NotNull Intent intent, String receiverPermission) {
        mContext.sendBroadcast(intent, receiverPermission);
    }

    public void sendOrderedBroadcast(@NotNull Intent intent, String receiverPermission) {
        mContext.sendOrderedBroadcast(intent, receiverPermission);
    }

    public void sendOrderedBroadcast(@NotNull Intent intent, String receiverPermission,
                                     BroadcastReceiver resultReceiver, Handler scheduler,
                                     int initialCode, String initialData, Bundle initialExtras) {
        mContext.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler,
                                      initialCode, initialData, initialExtras);
    }

    public void sendStickyBroadcast(@NotNull Intent intent) {
        mContext.sendStickyBroadcast(intent);
    }

    public void sendStickyOrderedBroadcast(@NotNull Intent intent,
                                           BroadcastReceiver resultReceiver, Handler scheduler,
                                           int initialCode, String initialData, Bundle initialExtras) {
        mContext.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler,
                                            initialCode, initialData, initialExtras);
    }

    public void removeStickyBroadcast(@NotNull Intent intent) {
        // Removes a sticky broadcast sent earlier with sendStickyBroadcast, so later receiver
        // registrations no longer get it as the initial sticky Intent.
        mContext.removeStickyBroadcast(intent);
    }

    @Nullable
    public ComponentName startService(Intent intent) {
        return mContext.startService(intent);
    }

    public boolean stopService(Intent intent) {
        return mContext.stopService(intent);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T> T  getSystemService(@NotNull String service) {
        // T is not checked against the service named by the string. A mismatch fails with
        // ClassCastException where the caller assigns the result.
        return (T)mContext.getSystemService(service);
    }
}
