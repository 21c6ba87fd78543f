/*
 * Resources built on the same assets, display metrics and configuration as the given Resources,
 * which stays reachable through getBase. With isSystem true, the constructor writes the wrapper
 * into the static mSystem field of Resources by reflection; a missing or inaccessible field is
 * passed to L.e and nothing is replaced.
 */
package tiny.lib.misc;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.L;
import tiny.lib.misc.app.ExWrapper;

@Deprecated
@SuppressWarnings("WeakerAccess")
public class ExResourcesWrapper extends Resources implements ExWrapper<Resources> {

	private static final String TAG = "ExResourcesWrapper";
	private static final boolean L_DEBUG = false;

	private static final String FIELD_SYSTEM = "mSystem";

	private Resources mResources;

	public ExResourcesWrapper(@NotNull Resources original) {
		this(original, false);
	}

	public ExResourcesWrapper(@NotNull Resources original, boolean isSystem) {
		super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
		mResources = original;
		if (isSystem) wrapSystem();
	}

	/**
	 * 在mSystem中回写ExResourceWrapper
	 */
	private void wrapSystem() {
		Class<?> classResources = Resources.class;
		try {
			Field fieldSystem = classResources.getDeclaredField(FIELD_SYSTEM);
			fieldSystem.setAccessible(true);
			// The field is static, so no instance is passed.
			fieldSystem.set(null, this);
		} catch (NoSuchFieldException e) {
			L.e(TAG, e);
		} catch (IllegalAccessException e) {
			L.e(TAG, e);
		}
	}

	@Override
	public Resources getBase() {
		return mResources;
	}



}
