/*
 * Base Service that routes both the old onStart and onStartCommand into the single abstract
 * handleCommand, passing the intent as given, even when it is null. onStart supplies flags 0 and
 * drops the result, and onBind offers no binder.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jetbrains.annotations.Nullable;

/**
 * Override handleCommand(Intent, int, int) to do actual work in Service
 */
public abstract class ExService extends Service {

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        handleCommand(intent, 0, startId);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return handleCommand(intent, flags, startId);
    }

    /**
     * @see android.app.Service#onStartCommand(Intent, int, int)
     */
    public abstract int handleCommand(Intent intent, int flags, int startId);

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
