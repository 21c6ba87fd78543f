package tiny.lib.misc.compat.v14;

import android.content.res.Configuration;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration and memory-trim callbacks that ExApplication forwards to its registered
 * listeners on every API level (ComponentCallbacks2 exists only from API 14).
 */
public interface CompCallbacks {
	void onConfigurationChanged(@NotNull Configuration newConfig);

	void onTrimMemory(int level);
}
