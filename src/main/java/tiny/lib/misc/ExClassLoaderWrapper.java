/*
 * ClassLoader that uses the given loader as its parent and returns it from getBase; with the
 * no-argument constructor, getBase returns null.
 */
package tiny.lib.misc;

import tiny.lib.misc.app.ExWrapper;

@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public class ExClassLoaderWrapper extends ClassLoader implements ExWrapper<ClassLoader> {

	private static final String TAG = "ExClassLoaderWrapper";
	private static final boolean L_DEBUG = false;

	private ClassLoader mLoader;

	protected ExClassLoaderWrapper(ClassLoader classLoader) {
		super(classLoader);
		mLoader = classLoader;
	}

	@Override
	public ClassLoader getBase() {
		return mLoader;
	}

	protected ExClassLoaderWrapper() {
	}
}
