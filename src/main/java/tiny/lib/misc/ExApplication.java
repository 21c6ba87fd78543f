/*
 * Application base that runs a one-time static setup and then forwards configuration and memory
 * callbacks to listeners. onCreate calls init(this), which wires L and ExFactory to the
 * application context and calls onInit; super.onCreate and onAfterCreate follow. Static flags
 * check that each override reached the base version, and a RuntimeException is thrown if it did
 * not. Listeners are kept in a set built over a WeakHashMap.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.L;
import tiny.lib.misc.compat.v14.CompCallbacks;
import tiny.lib.misc.compat.v9.CollectionsCompat;

public class ExApplication extends Application {

	/**
	 * Static, so the setup runs once per process however many times init is called; a later call
	 * from onCreate then returns at once.
	 */
	private static boolean initialized = false;

	private static boolean _onInitCalled = false;
	private static boolean _onAfterCreateCalled = false;

	@NotNull
	private Set<CompCallbacks> compListeners = CollectionsCompat.newSetFromMap(new WeakHashMap<CompCallbacks, Boolean>());

	public static void init(@NotNull Context context) {
		if (initialized) return;
		initialized = true;
		context = context.getApplicationContext();
		L.setExceptionHandler(context, null);
		ExFactory.setContext(context);
		ExFactory.createUiHandler();
		if(context instanceof ExApplication) {
			((ExApplication)context).onInit();
			// An override of onInit that never calls super.onInit leaves this flag false and ends
			// here.
			if (!_onInitCalled) {
				throw new RuntimeException("You miss to call ExApp.onInit()");
			}
		}
	}

	protected void onInit() {
		_onInitCalled = true;
	}

	protected void onAfterCreate() {
		_onAfterCreateCalled = true;
	}

	@Override
	public void onCreate() {
		init(this);
		super.onCreate();
		onAfterCreate();
		if (!_onAfterCreateCalled) {
			throw new RuntimeException("You miss to call ExApp.onAfterCreate()");
		}
	}

	protected void registerCompCallbacks(CompCallbacks listener) {
		compListeners.add(listener);
	}

	protected void unregisterCompCallbacks(CompCallbacks listener) {
		compListeners.remove(listener);
	}

	@Override
	public void onConfigurationChanged(@NotNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (CompCallbacks listener : compListeners) {
			if (listener == null) continue;
			listener.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// From API 14 the platform delivers onTrimMemory itself. Earlier versions get it emulated
		// here at TRIM_MEMORY_COMPLETE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
		for (CompCallbacks listener : compListeners) {
			if (listener == null) continue;
			listener.onTrimMemory(TRIM_MEMORY_COMPLETE);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for (CompCallbacks listener : compListeners) {
			if (listener == null) continue;
			listener.onTrimMemory(level);
		}
	}
}
