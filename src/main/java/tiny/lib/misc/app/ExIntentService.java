package tiny.lib.misc.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

/**
 * Handles intents one at a time on a single worker thread. It adds an optional partial wake lock,
 * a configurable start mode and optional catching of handler exceptions.
 */
public abstract class ExIntentService extends Service {
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private String mName;
	private boolean mRedelivery;
	private PowerManager.WakeLock mLock;
	private int mStartResultMode;
	private boolean mExceptionCatch;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(@NotNull Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(@NotNull Message msg) {
			try {
				ExIntentService.this.onHandleIntent((Intent) msg.obj);
				// Stops this start id after onHandleIntent returns normally. If it throws and
				// the exception is caught, this id is stopped after logging.
				ExIntentService.this.stopSelf(msg.arg1);
			} catch (Throwable e) {
				String message = "Uncaught exception in " + mName + "!";
				// With catching off, the exception is rethrown on the worker thread.
				if (!mExceptionCatch) {
					throw new RuntimeException(message, e);
				} else {
					L.e(mName, message, e);
					ExIntentService.this.stopSelf(msg.arg1);
				}
			}
		}
	}

	public ExIntentService(String name) {
		mName = name;
		mStartResultMode = START_NOT_STICKY;
		mExceptionCatch = true;
		mRedelivery = false;
	}

	public ExIntentService() {
		mName = this.getClass().getSimpleName();
		mStartResultMode = START_NOT_STICKY;
		mExceptionCatch = true;
		mRedelivery = false;
	}

	/**
	 * Acquires the partial wake lock. {@link #releasePartialLock()} should be
	 * called once the Intent has been processed.
	 * 
	 * @see #releasePartialLock()
	 */
	protected void acquirePartialLock() {
		getPartialLock().acquire();
	}

	/**
	 * The timeout is in milliseconds, after which the lock releases itself.
	 */
	protected void acquirePartialLock(long timeout) {
		getPartialLock().acquire(timeout);
	}

	/**
	 * Release lock acquired by {@link #acquirePartialLock()} call.
	 * 
	 * @see #acquirePartialLock()
	 */
	protected void releasePartialLock() {
		L.d("S", "releasePartialLock()");
		// Releases only while held, so a call without a matching acquire does nothing. Each call
		// releases once.
		if (getPartialLock().isHeld()) {
			getPartialLock().release();
		}
	}

	/**
	 * Created once under the instance monitor and tagged with the service name plus "Lock".
	 */
	protected PowerManager.WakeLock getPartialLock() {
		if (mLock == null) {
			synchronized (this) {

				if (mLock == null) {
					PowerManager powerMgr = (PowerManager) ExFactory
							.getSystemService(Context.POWER_SERVICE);
					mLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							mName + "Lock");
				}
			}
		}

		return mLock;
	}

	public void setIntentRedelivery(boolean b) {
		mRedelivery = b;
	}

	public void setExceptionCatch(boolean b) {
		mExceptionCatch = b;
	}

	public void setStartMode(int startMode) {
		mStartResultMode = startMode;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One thread per service instance; queued intents run in arrival order.
		HandlerThread thread = new HandlerThread("ExIntentService[" + mName
				+ "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// Redelivery takes precedence over the configured start mode.
		return mRedelivery ? START_REDELIVER_INTENT : mStartResultMode;
	}

	@Override
	public void onDestroy() {
		// Quitting discards queued messages, so intents not yet handled are dropped.
		mServiceLooper.quit();
	}

	/**
	 * Unless you provide binding for your service, you don't need to implement
	 * this method, because the default implementation returns null.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 
	 * This method invoked on the worker thread with a request to process. Only
	 * one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same ExIntentService, but it will not hold up anything else. When all
	 * requests have been handled, the ExIntentService stops itself, so you
	 * should not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link Context#startService(Intent)}.
	 */
	protected abstract void onHandleIntent(Intent intent);

}
