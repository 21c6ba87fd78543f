/*
 * Runs background work on shared static executors and Android looper threads. Runnables go to an
 * unbounded cached pool, to a pool of 20 threads, or to a fixed pool looked up by an integer
 * token, and the wrappers catch every Throwable and report it through L instead of letting it
 * escape. Looper threads are handed out as ExHandler objects, either one new thread per call or
 * one thread shared per name, and both kinds are tracked in maps so that the matching shutdown
 * overload can quit them. A single background HandlerThread created at class load serves
 * runBackground and removeCallback. Every method that reads or changes the token or thread maps is
 * synchronized on the class.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;

public class ExExecutor {
    /**
     * Counter for generated thread names; genThreadName increments it before use, so the first
     * generated suffix is 2.
     */
    private static int threadsAutoIncrement = 1;
    @NotNull
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    @NotNull
    private static ExecutorService fixedThreadPool;
    private static final int NUM_THREADS_FIXED = 20;
    @NotNull
    private static SparseArray<ExecutorService> mExecutors;
    /**
     * Lowest token obtainFixed may still hand out; it only ever grows, so obtainFixed never
     * returns a token freed below it.
     */
    private static int mFixedCount;
    @NotNull
    private static HashMap<String, HandlerThread> mHandlerThreads;
    /**
     * Threads from the unnamed obtainHandler overloads, keyed by the handler given out, so
     * shutdown(Handler) can find the thread to quit.
     */
    @NotNull
    private static HashMap<Handler, HandlerThread> mUnnamedHandlerThreads;

    /**
     * Shared by every runBackground call: one looper thread, so those tasks run one at a time and
     * a slow task holds back the rest.
     */
    private static Handler bgHandler;
    
    static {
        fixedThreadPool = Executors.newFixedThreadPool(NUM_THREADS_FIXED);
        mExecutors = new SparseArray<ExecutorService>();
        mHandlerThreads = new HashMap<String, HandlerThread>();
        mUnnamedHandlerThreads = new HashMap<Handler, HandlerThread>();
        
        HandlerThread t = new HandlerThread("ExExecutor thread");
        t.start();
        bgHandler = new Handler(t.getLooper());
    }
    
    public static void submitCached(@NotNull final Runnable runnable) {
        cachedThreadPool.submit(new Runnable() {
            
            @Override
            public void run() {
                // The Future from submit is dropped, so without this catch an error would sit
                // there unseen; here it is logged and passed to L.assertError.
                try {
                    runnable.run();
                } catch (Throwable e) {
                    L.e("ExExecutor.submitCached()", e);
                    L.assertError("ExExecutor.submitCached()", e);
                }
            }
        });
    }  
    
    /**
     * Not wrapped: an exception thrown by call is only seen through the returned Future.
     */
    public static <T> Future<T> submitCached(@NotNull Callable<T> call) {
        return cachedThreadPool.submit(call);
    }
    
    /**
     * Same error handling as submitCached, but at most 20 of these tasks run at once and the rest
     * wait in the pool's queue.
     */
    public static void submitLimited(@NotNull final Runnable runnable) {
        fixedThreadPool.submit(new Runnable() {
            
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    L.e("ExExecutor.submitCached()", e);
                    L.assertError("ExExecutor.submitCached()", e);
                }
            }
        });
    }
    
    public static void submitCached(@NotNull final ExRunnable runnable) {
        cachedThreadPool.submit(new Runnable() {
            
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    L.e("ExExecutor.submitCached()", e);
                    L.assertError("ExExecutor.submitCached()", e);
                }
            }
        });
    }
    
    /**
     * Obtain an executor with fixed thread counts which can be closed.<br/>
     * Returns the token of the executor.
     */
    public static synchronized int obtainFixed(int threads) {
        // Skips tokens already taken, including ones claimed through registerFixed. Example: with
        // tokens 0 and 1 in use and mFixedCount at 0, the loop stops at 2 and returns 2.
        while (mExecutors.get(mFixedCount) != null)
            ++mFixedCount;
        
        mExecutors.append(mFixedCount, Executors.newFixedThreadPool(threads));
        return mFixedCount;
    }
    
    public static synchronized void registerFixed(int token, int threads) {
        // An existing pool under the token is kept as it is, and the threads argument is then
        // ignored.
        if (mExecutors.get(token) == null) {
            mExecutors.append(token, Executors.newFixedThreadPool(threads));
        }
    }
    
    private static synchronized String genThreadName(@Nullable String name) {
        if (name == null)
            name = "ExTh";
        
        // Example: with the counter at 9 and name "net", the result is "net-a".
        return name + "-" + Integer.toHexString(++threadsAutoIncrement);
    }
    
    /**
     * Create a handler on a new thread which quits after shutdown is called.
     */
    @NotNull
    public static synchronized ExHandler obtainHandler() {
        HandlerThread t = new HandlerThread(genThreadName(null), Process.THREAD_PRIORITY_BACKGROUND);
        t.start();
        ExHandler handler = new ExHandler(t.getLooper());
        // The thread keeps running until shutdown(Handler) is called with this exact handler.
        mUnnamedHandlerThreads.put(handler, t);
        return handler;
    }

    @NotNull
    public static synchronized ExHandler obtainHandler(int priority) {
        HandlerThread t = new HandlerThread(genThreadName(null), priority);
        t.start();
        ExHandler handler = new ExHandler(t.getLooper());
        mUnnamedHandlerThreads.put(handler, t);
        return handler;
    }

    public static synchronized void shutdown(@Nullable Handler handler) {
        if (handler != null) {
            HandlerThread t = mUnnamedHandlerThreads.remove(handler);
            if (t != null) {
                t.quit();
                t.interrupt();
            }
            // Runs for any ExHandler, including named or UI ones whose threads are not in this
            // map, so those handlers stop dispatching while their thread keeps running.
            if (handler instanceof ExHandler) {
                ((ExHandler) handler).release();
            }
        }
    }
    
    @NotNull
    public static synchronized ExHandler obtainHandler(@NotNull String name) {
        return obtainHandler(name, Process.THREAD_PRIORITY_BACKGROUND, null);
    }
    
    @NotNull
    public static synchronized ExHandler obtainHandler(@NotNull String name, @Nullable Callback callback) {
        return obtainHandler(name, Process.THREAD_PRIORITY_BACKGROUND, callback);
    }
    
    @NotNull
    public static synchronized ExHandler obtainHandler(@NotNull String name, int priority) {
        return obtainHandler(name, priority, null);
    }

    @NotNull
    public static synchronized ExHandler obtainHandler(@NotNull String name, int priority, @Nullable Callback callback) {
        // Each call for the same name returns a new ExHandler on one shared thread, so their
        // messages run in turn; priority only applies when the thread is created.
        HandlerThread t = mHandlerThreads.get(name);
        if (t == null) {
            t = new HandlerThread(genThreadName(name), priority);
            t.start();
            mHandlerThreads.put(name, t);
        } else if (!t.isAlive()) {
            try {
                mHandlerThreads.remove(name);
            } catch (Exception ex) {}
            
            t = new HandlerThread(genThreadName(name), priority);
            t.start();
            mHandlerThreads.put(name, t);
        }

        if (callback != null ){
            return new ExHandler(t.getLooper(), callback);
        } else {
            return new ExHandler(t.getLooper());
        }
    }
    
    @NotNull
    public static ExHandler obtainUiHandler(Callback callback) {
        // Not kept in any map, so shutdown(Handler) only releases it.
        return new ExHandler(ExFactory.getUiLooper(), callback);
    }
    
    @NotNull
    public static ExHandler obtainUiHandler() {
        return new ExHandler(ExFactory.getUiLooper());
    }
    
    public static void runBackground(Runnable r) {
        bgHandler.post(r);
    }
    
    public static void runBackground(Runnable r, long delay) {
        bgHandler.postDelayed(r, delay);
    }
    
    public static void runBackground(Runnable r, long delay, Object token) {
        // The token tags the post so removeCallback(r, token) can target posts of r made with that
        // token; the time is on the uptime clock.
        bgHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }
    
    public static void removeCallback(Runnable r) {
        bgHandler.removeCallbacks(r);
    }
    
    public static void removeCallback(Runnable r, Object token) {
        bgHandler.removeCallbacks(r, token);
    }
    
    public static synchronized void submit(int token, @NotNull final Runnable runnable) {
        // The token must come from obtainFixed or registerFixed and not have been shut down;
        // otherwise get returns null and this call throws a NullPointerException.
        mExecutors.get(token).submit(new Runnable() {
            
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    L.e("ExExecutor.submit()", e);
                    L.assertError("ExExecutor.submit()", e);
                }
            }
        });
    }
    
    public static synchronized void shutdown(int token) {
        // Tasks already submitted still run, but the pool accepts no new ones; the token is
        // dropped so it can be registered again.
        mExecutors.get(token).shutdown();
        mExecutors.remove(token);
    }

    public static synchronized void shutdown(String threadName) {
        HandlerThread t = mHandlerThreads.get(threadName);
        if (t != null) {
            // Handlers already obtained for this name stay bound to the quit looper; the next
            // obtainHandler with this name starts a new thread.
            mHandlerThreads.remove(threadName);
            t.quit();
            t.interrupt();
        }
    }
}
