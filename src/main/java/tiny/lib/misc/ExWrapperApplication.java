/*
 * ExApplication that can put a wrapped Resources and a wrapped ClassLoader in place of the
 * platform ones while the base context is attached. attachBaseContext stores the base context and
 * optionally points its mOuterContext at this application. It then installs the Resources wrapper
 * from onCreateResourcesWrapper into the base context and its package info, and keeps the
 * ClassLoader wrapper from onCreateClassLoaderWrapper; only after that does
 * super.attachBaseContext run. The getters return the wrappers when present and the inherited
 * values otherwise. The three hooks return false or null here, so nothing is wrapped unless a
 * subclass overrides them.
 */
package tiny.lib.misc;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

@Deprecated
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "NullableProblems"})
public class ExWrapperApplication extends ExApplication {

	private static final String TAG = "ExWrapperApplication";

	private Context mBaseContext;
	@Nullable
	private ExClassLoaderWrapper mWrappedClassLoader;
	@Nullable
	private ExResourcesWrapper mWrappedResources;

	public Context getBase() {
		return mBaseContext;
	}

	@Override
	public Context getBaseContext() {
		return mBaseContext;
	}

	@Override
	@Nullable
	public ClassLoader getClassLoader() {
		return mWrappedClassLoader != null ? mWrappedClassLoader : super.getClassLoader();
	}

	@Override
	@Nullable
	public Resources getResources() {
		return mWrappedResources != null ? mWrappedResources : super.getResources();
	}

	@Override
	protected void attachBaseContext(@NotNull Context baseContext) {
		mBaseContext = baseContext;
		if (shouldWrapContext()) wrapContext();
		mWrappedResources = onCreateResourcesWrapper(baseContext.getResources());
		if (mWrappedResources != null) wrapResources(mWrappedResources);
		mWrappedClassLoader = onCreateClassLoaderWrapper(baseContext.getClassLoader());
		super.attachBaseContext(baseContext);
	}

	/**
	 * 将基础context的mOuterContext替换为当前ExWrapperApplication。
	 */
	private void wrapContext() {
		Class<?> classContext = mBaseContext.getClass();
		try {
			// getDeclaredField looks only at the runtime class itself. A missing field lands in
			// the NoSuchFieldException branch and leaves the context as it was.
			Field fieldOuterContext = classContext.getDeclaredField("mOuterContext");
			fieldOuterContext.setAccessible(true);
			fieldOuterContext.set(mBaseContext, this);
		} catch (NoSuchFieldException e) {
			L.e(TAG, e);
		} catch (IllegalAccessException e) {
			L.e(TAG, e);
		}
	}

	/**
	 * 在基础context及其mPackageInfo中替换mResources为传入的ExResourcesWrapper
	 */
	@SuppressWarnings("deprecation")
	private void wrapResources(ExResourcesWrapper wrapper) {
		Class<?> classContext = mBaseContext.getClass();
		try {
			Field fieldPackageInfo = classContext.getDeclaredField("mPackageInfo");
			fieldPackageInfo.setAccessible(true);
			Object packageInfo = fieldPackageInfo.get(mBaseContext);

			// The package info is updated before the context's own field, so a failure on the
			// second lookup leaves only the package info replaced.
			Field fieldResources = packageInfo.getClass().getDeclaredField("mResources");
			fieldResources.setAccessible(true);
			fieldResources.set(packageInfo, wrapper);

			Field fieldMResources = classContext.getDeclaredField("mResources");
			fieldMResources.setAccessible(true);
			fieldMResources.set(mBaseContext, wrapper);
		} catch (NoSuchFieldException e) {
			L.e(TAG, e);
		} catch (IllegalAccessException e) {
			L.e(TAG, e);
		}
	}

	protected boolean shouldWrapContext() {
		return false;
	}

	@Nullable
	protected ExClassLoaderWrapper onCreateClassLoaderWrapper(ClassLoader classLoader) {
		return null;
	}

	@Nullable
	protected ExResourcesWrapper onCreateResourcesWrapper(Resources resources) {
		return null;
	}

}
