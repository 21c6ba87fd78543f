/*
 * Tracks whether the app is licensed, either through a separate key package checked by native code
 * or through a pluggable KeyStatusRetriever. getKeyStatus is the entry point: it loads the native
 * library, lazily starts a background HandlerThread, seeds a provisional status from whether the
 * key package is installed, and posts an update message so the real check runs on that thread.
 * Results live in volatile static fields that callers and the handler thread share. Package added,
 * replaced and removed broadcasts clear the check time and schedule a fresh check. An installed
 * but not yet checked key counts as licensed for a short grace period.
 */
package tiny.lib.misc.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.NativeLoader;
import tiny.lib.misc.utils.TinyMiscNativeStreamsDescr;

public class LicenseHelper
{

    /**
     * Minimum interval in milliseconds (15 s) between status refreshes triggered by getKeyStatus.
     */
    private static final long KEY_UPDATE_PERIOD = 15 * 1000;

    /**
     * How long (3 minutes) a KEY_NOT_CHECKED status is reported as KEY_OK, counted from the first
     * time getKeyStatus sees it.
     */
    private static final long KEY_NOT_CHECKED_GRACE_PERIOD = 3 * 60 * 1000;

    public static final int KEY_NOT_EXIST = 0;

    public static final int KEY_NOT_CHECKED = 1;

    public static final int KEY_OK = 2;

    public static final int KEY_WRONG_VERSION = 255;

    private static final int MSG_UPDATE_KEY_STATUS = 512;

    /**
     * Written by the handler thread and by getKeyStatus, and read without locking, hence volatile.
     */
    private static volatile int lastKeyStatus;

    /**
     * elapsedRealtime of the last completed check; 0 means no check has completed since startup or
     * since resetKeyStatus.
     */
    private static volatile long lastKeyStatusTime;

    @Nullable
    private static volatile Boolean isKeyInstalledCached;

    private static volatile MyHandler handler;

    private static volatile String keyPackageName;

    private static volatile String appPackageName;

    /**
     * -1 marks a version not yet read; a non-negative value from the native call is kept from then
     * on.
     */
    private static volatile int keyVersionCached = -1;

    /**
     * Set on the first KEY_NOT_CHECKED result seen and never cleared, so the grace period runs
     * only once per process.
     */
    private static volatile long keyNotCheckedFirstTime;

    @Nullable
    private static KeyStatusRetriever keyStatusRetriever;

    @NotNull
    private static LicenseMode licenseMode = LicenseMode.KeyLicensed;

    @NotNull
    public static native String getKeyData(int n);

    @NotNull
    public static native String getKeyDataSign(Context ctx, String somethingReason);

    private static native int getKeyStatusNative(Context ctx, String reason);

    private static native int getKeyVersionNative();

    public static native boolean resolveResources(Context ctx, String[] resNames, int[] resIds);

    /**
     * Returns the time left until KEY_UPDATE_PERIOD has passed since the last check, or 0 if it
     * already has; a check 5 s ago gives 15000 - 5000 = 10000 ms.
     */
    private static long getKeyUpdateDelay() {
        long delay = SystemClock.elapsedRealtime() - lastKeyStatusTime;
        return (delay > KEY_UPDATE_PERIOD) ? 0 : KEY_UPDATE_PERIOD - delay;
    }

    /**
     * A non-null retriever switches to SelfLicensed mode, where the retriever answers instead of
     * the package manager and the native check; passing null restores KeyLicensed.
     */
    public static void setKeyStatusRetriever(@Nullable KeyStatusRetriever ksr) {
        keyStatusRetriever = ksr;
        licenseMode = (ksr == null) ? LicenseMode.KeyLicensed : LicenseMode.SelfLicensed;
    }

    public synchronized static String getKeyPackageName() {
        // Synchronized so the name is built once; for app package com.x the key package is
        // com.x.key.
        if (keyPackageName == null) {
            Context context = ExFactory.getContext();
            keyPackageName = context.getPackageName() + ".key";
        }
        return keyPackageName;
    }

    public synchronized static String getAppPackageName() {
        if (appPackageName == null) {
            Context context = ExFactory.getContext();
            appPackageName = context.getPackageName();
            // When running inside the key package itself, cutting the 4-character ".key" suffix
            // gives the main app's package name.
            if (appPackageName.endsWith(".key")) {
                appPackageName = appPackageName.substring(0, appPackageName.length() - 4);
            }

        }
        return appPackageName;
    }

    private static class MyHandler extends Handler
    {
        /**
         * Handles both the custom actions named after the key and app packages and the system
         * package broadcasts.
         */
        @NotNull
        private BroadcastReceiver keyBroadcasts = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, @NotNull Intent intent) {
                String packageName = intent.getAction();
                Uri uri = intent.getData();
                // For system package broadcasts the affected package is the scheme-specific part
                // of the package: URI, so it replaces the action in the match below.
                if (uri != null) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(packageName)
                            || Intent.ACTION_PACKAGE_REPLACED.equals(packageName)
                            || Intent.ACTION_PACKAGE_REMOVED.equals(packageName)) {
                        packageName = uri.getSchemeSpecificPart();
                    }
                }

                // Clearing the time makes the next getKeyStatus re-seed; the refresh is posted
                // after half the remaining throttle delay, e.g. 0 ms if 15 s have passed, 5000 ms
                // if the last check was 5 s ago.
                if (getKeyPackageName().equals(packageName) || ExFactory.getPackageName().equals(packageName)) {
                    long delay = getKeyUpdateDelay();

                    resetKeyStatus();
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_KEY_STATUS, delay / 2);
                }
            }
        };

        public MyHandler(@NotNull Looper looper) {
            super(looper);

            // The action strings here are the package names themselves, which onReceive compares
            // against.
            IntentFilter keyFilter = new IntentFilter(getKeyPackageName());
            keyFilter.addAction(ExFactory.getPackageName());
            ExFactory.registerReceiver(keyBroadcasts, keyFilter);

            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("package");
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            ExFactory.registerReceiver(keyBroadcasts, filter);
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            if (msg.what != MSG_UPDATE_KEY_STATUS) {
                super.handleMessage(msg);
            } else {
                // Runs on the handler thread, so neither the retriever nor the native check blocks
                // the caller of getKeyStatus.
                if (licenseMode != LicenseMode.KeyLicensed && keyStatusRetriever != null) {
                    lastKeyStatus = keyStatusRetriever.getLicensedKeyStatus();
                } else {
                    Context context = ExFactory.getContext();
                    String key = getKeyPackageName();
                    lastKeyStatus = getKeyStatusNative(context, key);
                }

                lastKeyStatusTime = SystemClock.elapsedRealtime();
                // Drops update requests queued while this check ran, since the stored result is
                // now fresh.
                removeMessages(MSG_UPDATE_KEY_STATUS);
            }
        }
    }

    /**
     * The thread is never quit, so it and its looper live as long as the process.
     */
    private static void createHandler() {
        HandlerThread thread = new HandlerThread("key-processing-th");
        thread.start();
        handler = new MyHandler(thread.getLooper());
    }

    /**
     * The package-manager answer is cached until resetKeyStatus; the retriever's answer is asked
     * afresh each time.
     */
    private static boolean isKeyInstalled() {
        if (licenseMode == LicenseMode.SelfLicensed && keyStatusRetriever != null) {
            return keyStatusRetriever.isKeyInstalled();
        }

        if (isKeyInstalledCached != null) {
            return isKeyInstalledCached;
        }

        PackageManager pm = ExFactory.getPackageManager();
        try {
            // NameNotFoundException means the key package is absent; flags 0 request no extra
            // package details.
            pm.getPackageInfo(getKeyPackageName(), 0);
            isKeyInstalledCached = true;
        } catch (PackageManager.NameNotFoundException e) {
            isKeyInstalledCached = false;
        }
        return isKeyInstalledCached;
    }

    public static void loadLibrary() {
        NativeLoader.loadLibrary(TinyMiscNativeStreamsDescr.class);
    }

    public static int getKeyVersion() {
        if (keyVersionCached < 0) {
            keyVersionCached = getKeyVersionNative();
        }
        return keyVersionCached;
    }

    /**
     * Fast paths: a KEY_OK status, or a completed check (time above 0) that found no key, returns
     * at once without loading the library or posting a check.
     */
    public static int getKeyStatus() {
        if (lastKeyStatus == KEY_OK) {
            return lastKeyStatus;
        }

        if (lastKeyStatus == 0 && lastKeyStatusTime > 0) {
            return lastKeyStatus;
        }

        loadLibrary();

        if (handler == null) {
            createHandler();
        }

        // Until a check completes, the provisional status is 1 (KEY_NOT_CHECKED) if the key
        // package is installed, otherwise 0.
        if (lastKeyStatusTime == 0) {
            lastKeyStatus = (isKeyInstalled()) ? 1 : 0;
        }

        final long t = SystemClock.elapsedRealtime();
        // Refresh when nothing has been checked yet or the last check is over 15 s old; the result
        // lands in lastKeyStatus later, so this call still returns the older value.
        if (lastKeyStatusTime == 0 || lastKeyStatusTime + KEY_UPDATE_PERIOD < t) {
            handler.sendEmptyMessage(MSG_UPDATE_KEY_STATUS);
        }

        // Example: first seen unchecked at t = 10000 ms, KEY_OK is returned until t = 190000 ms,
        // and KEY_NOT_EXIST after that.
        if (lastKeyStatus == KEY_NOT_CHECKED) {
            if (keyNotCheckedFirstTime == 0) {
                keyNotCheckedFirstTime = t;
            }
            if (keyNotCheckedFirstTime + KEY_NOT_CHECKED_GRACE_PERIOD > t) {
                L.d("keyStatus grace period");
                return KEY_OK;
            }
            return KEY_NOT_EXIST;
        }
        return lastKeyStatus;
    }

    /**
     * Forces getKeyStatus to re-seed and post a new check; lastKeyStatus itself is left as is, so
     * a stored KEY_OK is still returned by the fast path.
     */
    public static void resetKeyStatus() {
        lastKeyStatusTime = 0L;
        isKeyInstalledCached = null;
    }

    public static int getLastKeyStatus() {
        return lastKeyStatus;
    }

    /**
     * KEY_WRONG_VERSION becomes an unchecked exception; any other status but KEY_OK means not
     * licensed.
     */
    public static boolean isLicensed() {
        int status = getKeyStatus();
        if (status == KEY_WRONG_VERSION) {
            throw new RuntimeException("Wrong version of the key");
        }
        return status == KEY_OK;
    }

    /**
     * True when a key is reported installed but getKeyStatus does not yield KEY_OK.
     */
    public static boolean isKeyCorrupted() {
        return isKeyInstalled() && !isLicensed();
    }

    public enum LicenseMode
    {
        KeyLicensed,
        SelfLicensed;
    }

    /**
     * In SelfLicensed mode supplies both answers; getLicensedKeyStatus is called on the handler
     * thread.
     */
    public static interface KeyStatusRetriever
    {
        public boolean isKeyInstalled();

        public int getLicensedKeyStatus();
    }

}
