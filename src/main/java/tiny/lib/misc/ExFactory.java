/*
 * Process-wide static helper for main-thread work and for looking up shared implementations of a
 * type. ExApplication.init calls setContext and then createUiHandler, which capture the
 * application context, a LayoutInflater and the main Looper, thread and Handler; the posting
 * methods need createUiHandler to have run first. The registry keeps two maps guarded by sync: map
 * sends a requested type to its implementation class, and objects caches one instance per
 * implementation class. getImplObject resolves through map and returns the cached instance or
 * builds and caches one, while the put and remove methods drop cached instances so the next lookup
 * rebuilds.
 */
package tiny.lib.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import tiny.lib.log.L;
import tiny.lib.misc.content.BaseStaticContext;
import tiny.lib.misc.utils.refs.ref;

@SuppressWarnings({"SameParameterValue", "UnusedDeclaration"})
public final class ExFactory extends BaseStaticContext {

	private static Handler mUiHandler;
	private static Looper mUiLooper;
	private static Thread mUiThread;
	private static LayoutInflater mLayoutInflater;

	/**
	 * 用于标定同步
	 */
	private final static Object sync = new Object();

	@NotNull
	private static HashMap<Class<?>, Class<?>> map = new HashMap<Class<?>, Class<?>>();
	@NotNull
	private static HashMap<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

	/**
	 * 初始化获取上下文
	 *
	 * @param context
	 *            App全局上下文对象
	 */
	public static void setContext(@NotNull Context context) {
		mContext = context.getApplicationContext();
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	public static void createUiHandler() {
		if (mUiHandler != null) return;
		mUiThread = Looper.getMainLooper().getThread();
		L.i("ExFactory.createUiHandler(threadId=%s)", mUiThread.getId());
		mUiHandler = new Handler(Looper.getMainLooper());
		mUiLooper = Looper.getMainLooper();
	}

	public static Thread getUiThread() {
		return mUiThread;
	}

	public static boolean isOnUiThread() {
		return Thread.currentThread() == mUiThread;
	}

	public static void runOnUiThread(Runnable runnable) {
		L.assertTrue(mUiHandler != null, "ExFactory does not initialized");
		mUiHandler.post(runnable);
	}

	// Runs creator on the main thread and hands its value or exception back to the caller. Off the
	// main thread, the caller posts while holding result's monitor, so the posted block cannot
	// reach notifyAll before wait releases that monitor. Any exception, including one thrown by
	// creator, reaches the caller wrapped in a RuntimeException.
	public static <T> T runOnUiThread(@NotNull final Callable<T> creator) {
		try {
			if (isOnUiThread()) {
				return creator.call();
			} else {
				final ref<T> result = new ref<T>();
				final ref<Exception> error = new ref<Exception>();
				synchronized (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (result) {
								try {
									result.s(creator.call());
								} catch (Exception ex) {
									L.w("Can't create dialog", ex);
									error.s(ex);
								} finally {
									// Notifies even when creator fails, so the caller wakes. The
									// exception is handed to the caller, which rethrows it.
									result.notifyAll();
								}
							}
						}

					});
					result.wait();
					if (error.v != null) throw error.v;
					return result.v;
				}
			}
		} catch (Exception e) {
			L.w("Can't create dialog", e);
			throw new RuntimeException(e);
		}
	}

	public static void ensureUi(@NotNull Runnable runnable) {
		if (Thread.currentThread() == mUiThread) {
			runnable.run();
		} else {
			mUiHandler.post(runnable);
		}
	}

	public static Looper getUiLooper() {
			return mUiLooper;
	}

	public static Handler getUiHandler() {
		return mUiHandler;
	}

	public static void runOnUiThreadDelayed(Runnable runnable, long delayMs) {
		L.assertTrue(mUiHandler != null, "ExFactory does not initialized");
		mUiHandler.postDelayed(runnable, delayMs);
	}

	public static void removeCallback(Runnable runnable) {
		L.assertTrue(mUiHandler != null, "ExFactory does not initialized");
		mUiHandler.removeCallbacks(runnable);
	}

	/**
	 * 获取具体的实现类
	 *
	 * @param clazz
	 *            基础类型
	 * @return 实现类类型
	 */
	public static <T> Class<T> getImplClass(Class<T> clazz) {
		//noinspection unchecked
		synchronized (sync) {
			// An unmapped type resolves to itself. For example, after putImplClass(Foo.class,
			// FooImpl.class), a call with Foo.class gives FooImpl.class and a call with Bar.class
			// gives Bar.class.
			Class<T> implcls = (Class<T>)map.get(clazz);
			if (implcls == null) {
				implcls = clazz;
			}
			return implcls;
		}
	}

	public static boolean containsImplClass(Class<?> clazz) {
		synchronized (sync) {
			return map.containsKey(clazz);
		}
	}

	@NotNull
	public static <T> T getImplObject(Class<T> clazz) {
		return getImplObject(clazz, mContext);
	}

	public static boolean containsImplObject(Class<?> clazz) {
		synchronized (sync) {
			Class<?> implcls = map.get(clazz);
			// Instances are cached under the resolved class, so the lookup resolves through map
			// first.
			if (implcls == null) implcls = clazz;
			return objects.get(implcls) != null;
		}
	}

	/**
	 * 获取一个对象实例 此方法如果是第一次调用，那么会尝试创建一下对象。 对象的构造要实现如下构造函数中的一种 public ClassName(Context
	 * context); 或者 public static Object createInstance(Context context); 或者无参构造函数
	 *
	 * @param clazz
	 *            class
	 * @param <T>
	 *            T
	 * @param context
	 *            传给构造函数或createInstance的上下文
	 * @return 已存在或新创建的实例
	 */
	@NotNull
	@SuppressWarnings({"ConstantConditions", "ThrowableResultOfMethodCallIgnored"})
	public static <T> T getImplObject(Class<T> clazz, Context context) {
		//noinspection unchecked
		T obj = null;
		//先试一下获得实现类
		synchronized (sync) {
			Class<T> implcls = (Class<T>)map.get(clazz);
			if (implcls != null) clazz = implcls;
			obj = (T)objects.get(clazz);
		}
		// Construction happens outside the lock, so two threads can build an instance at once. The
		// check before put keeps the first stored instance and returns that one to both threads.
		if (obj != null) return obj;
		//默认实现
		try {
			// Tries a constructor taking Context, then a static createInstance(Context), then a
			// no-argument constructor. Each failure, or a null from createInstance, falls through
			// to the next attempt.
			Constructor<T> constructor = clazz.getDeclaredConstructor(new Class<?>[]{Context.class});
			constructor.setAccessible(true);
			obj = constructor.newInstance(context);
		} catch (Exception e) {
		}
		if (obj == null) {
			try {
				Method m = clazz.getDeclaredMethod("createInstance", new Class<?>[]{Context.class});
				m.setAccessible(true);
				obj = (T)m.invoke(null, context);
			} catch (Exception e1) {
			}
		}
		if (obj == null) {
			try {
				Constructor<T> c = clazz.getDeclaredConstructor(new Class<?>[]{});
				c.setAccessible(true);
				obj = c.newInstance();
			} catch (Exception e1) {
			}
		}
		if (obj == null) {
			throw new InstantiationError("Instantiation of " + clazz.getName() + " failed");
		} else {
			synchronized (sync) {
				T stored = (T)objects.get(clazz);
				if (stored != null) return stored;
				objects.put(clazz, obj);
			}
		}
		return obj;
	}

	/**
	 * 存放接口和接口的实现类
	 */
	public static <T> void putImplClass(Class<T> src, Class<? extends T> impl) {
		synchronized (sync) {
			// Drops the cached instance of the old implementation and any instance cached under
			// src, so that getImplObject(src) builds a fresh implementation next time.
			if (map.containsKey(src)) {
				Class<?> implcls = map.get(src);
				map.remove(src);
				objects.remove(implcls);
			}
			objects.remove(src);
			//noinspection unchecked
			map.put(src, impl);
		}
	}

	/**
	 * 放置一个具体已实现的对象
	 */
	public static <T> void putImplObject(Class<T> src, @NotNull T impl) {
		synchronized (sync) {
			if (map.containsKey(src)) {
				Class<?> implcls = map.get(src);
				map.remove(src);
				objects.remove(implcls);
			}
			objects.remove(src);
			// Keys the instance by its runtime class. For example, putImplObject(Foo.class, new
			// FooImpl()) maps Foo to FooImpl and caches that object under FooImpl.
			map.put(src, impl.getClass());
			objects.put(impl.getClass(), impl);
		}
	}

	public static void removeImplObject(Class<?> cls) {
		synchronized (sync) {
			// The mapping stays and only the cached instances go, so the next getImplObject call
			// rebuilds the instance.
			if (map.containsKey(cls)) {
				Class<?> implcls = map.get(cls);
				objects.remove(implcls);
			}
			objects.remove(cls);
		}
	}

	public static <T> T getRuntimeConfig(String name, T defaultValue) {
		return ExRuntimeConfig.get().getVal(name, defaultValue);
	}

	// Returns false instead of throwing when the sleep is interrupted.
	public static boolean sleep(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException ignored) {
		}
		return false;
	}
}
