/*
 * Base renderer classes that run item work on a background HandlerThread owned by each renderer
 * instance and deliver invalidation requests to a Handler on the UI looper, plus a key-value cache
 * for the cached variants. An invalidation starts with callNeedInvalidate on the worker thread,
 * where the OnInvalidateListener approves, postpones or drops it. An approved request is forwarded
 * to the UI handler, which calls onInvalidate and may postpone it again. Postponed steps are
 * retried after getInvalidateDelay milliseconds. The matcher variants answer only MatchKind.ANY
 * queries, and the cursor variants add ICursorRenderer to the same bases.
 */
package tiny.lib.misc.app.renderers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ICursorRenderer;
import tiny.lib.misc.app.IExAdapter;
import tiny.lib.misc.app.IMatcher;
import tiny.lib.misc.app.IRenderer;
import tiny.lib.misc.utils.ExHandler;

/**
 * Renderers class for predefined renderers
 */
public final class Renderers {
    /**
     * Cache Interface for caching large data items though specified keys basically user defined, but it can be just integers
     */
    public interface ICache {
        /**
         * Test if cache is currently needs recaching ( cache invalidation is invoked )
         * @param key the key to item
         * @return true if current cached value is out of date ( depends on implementation )
         */
        boolean isInvalid( Object key );

        /**
         * Invalidates some cached item or do soft cache cleaning
         * @param key identifier of item to invalidate
         */
        void invalidate( Object key );

        /**
         * Invalidates all cached items or invalidate cache if possible
         */
        void invalidate();

        /**
         * Tests if some item was cached by cache
         * @param key key identifier of item
         * @return true if item was cached, false otherwise
         */
        boolean isCached( Object key );

        /**
         * put item WARNING: you must check {@link #isCached(Object)}  before adding item to avoid
         * replacing items
         * @param key   key to some cached item
         * @param value actual value of item
         * @return true if operation successfully done, fasle otherwise
         */
        boolean put( Object key, Object value );

        /**
         * Get actual item by key specified by some {@link #put(Object, Object)} call
         * @param key      key to some item
         * @param <T>      return type
         * @return item or null, dependigly on implementation
         */
        @Nullable
        <T> T get( Object key );

        /**
         * ReSET cache item
         * @param key    key to item of cache
         */
        void clear( Object key );

        /**
         * Clear cache ( drop all cached items )
         */
        void clear();
    }

    /**
     * Status codes for both callbacks. GenericRenderer acts only on DONE from onNeedToInvalidate
     * and on NOT_NOW from either callback, and treats any other value, NOT_NEEDED included, as
     * ending the request.
     */
    public static interface OnInvalidateListener {
        public static final int NOT_NEEDED = 0;
        public static final int NOT_NOW = 1;
        public static final int DONE = 2;

        /**
         * @return NOT_NEEDED if no more need or NOT_NOW
         * for undefined time or {@link #DONE} for immediate
         */
        int onNeedToInvalidate( int position );

        /**
         * Called for actual invalidation
         *
         * @return NOT_NOW if it can't be done now or DONE otherwise
         */
        int onInvalidate( int position );
    }

    /**
     * Renderer with caching and implementing {@link IMatcher} interface for matching item
     */
    public static abstract class GenericCachedMatcher<T>
            extends GenericCachedRenderer<T>
            implements IMatcher<T> {
        /**
         * Only MatchKind.ANY is delegated to matchesAny, and every other kind reports no match, so
         * a subclass that needs another kind must override this method.
         */
        @Override
        public boolean matches( @NotNull T item, @Nullable String query, @NotNull MatchKind matchKind ) {
            switch ( matchKind ) {
                case ANY:
                    return matchesAny( item, query );
                default:
                    return false;
            }
        }

        /**
         * Receives the query unchanged, so it must handle null.
         */
        protected abstract boolean matchesAny( @NotNull T item, @Nullable String query );
    }

    public static abstract class GenericCursorMatcher<T>
            extends GenericRenderer<T>
            implements IMatcher<T>, ICursorRenderer<T> {
        /**
         * Same dispatch as GenericCachedMatcher: only ANY reaches matchesAny, and other kinds
         * return false.
         */
        @Override
        public boolean matches( @NotNull T item, @Nullable String query, @NotNull MatchKind matchKind ) {
            switch ( matchKind ) {
                case ANY:
                    return matchesAny( item, query );
                default:
                    return false;
            }
        }

        protected abstract boolean matchesAny( @NotNull T item, @Nullable String query );
    }

    public static abstract class GenericMatcher<T>
            extends GenericRenderer<T>
            implements IMatcher<T> {
        /**
         * Same dispatch as the other matchers: only ANY reaches matchesAny.
         */
        @Override
        public boolean matches( @NotNull T item, @Nullable String query, @NotNull MatchKind matchKind ) {
            switch ( matchKind ) {
                case ANY:
                    return matchesAny( item, query );
                default:
                    return false;
            }
        }

        protected abstract boolean matchesAny( @NotNull T item, @Nullable String query );
    }

    /**
     * Combines the cached matcher with ICursorRenderer and adds no members of its own.
     */
    public static abstract class GenericCachedCursorMatcher<T>
            extends GenericCachedMatcher<T>
            implements ICursorRenderer<T> {

    }

    /**
     * Combines the cached renderer with ICursorRenderer and adds no members.
     */
    public static abstract class GenericCachedCursorRenderer<T>
            extends GenericCachedRenderer<T>
            implements ICursorRenderer<T> {

    }

    /**
     * Combines the plain renderer with ICursorRenderer and adds no members.
     */
    public static abstract class GenericCursorRenderer<T>
            extends GenericRenderer<T>
            implements ICursorRenderer<T> {

    }

    /**
     * Generic renderer with thread workers which may be used for time consuming or just long operations
     */
    public static abstract class GenericRenderer<T> implements IRenderer<T> {

        /**
         * Static, so it collects the worker handlers of every GenericRenderer instance. Entries
         * are weak references, and entries already cleared are skipped when iterated.
         */
        @NotNull private static List<WeakReference<ExHandler>> HANDLERS = new ArrayList<>();

        /**
         * Calls pause() on every still-reachable worker handler of all renderers, not only this
         * one, and ignores any exception from each call so one failure does not stop the rest.
         */
        public void suspend() {
            for ( int i = 0; i < HANDLERS.size(); ++i ) {
                ExHandler handler = HANDLERS.get( i ).get();
                if ( handler != null ) {
                    try {
                        handler.pause();
                    } catch ( Exception ignored ) {

                    }
                }
            }
        }

        /**
         * Mirror of suspend: resumes every still-reachable worker handler of all renderers and
         * swallows exceptions per handler.
         */
        public void resume() {
            for ( int i = 0; i < HANDLERS.size(); ++i ) {
                ExHandler handler = HANDLERS.get( i ).get();
                if ( handler != null ) {
                    try {
                        handler.resume();
                    } catch ( Exception ignored ) {

                    }
                }
            }
        }

        /**
         * Milliseconds to wait before retrying a step the listener answered with NOT_NOW.
         */
        private static final long DEFAULT_INVALIDATE_DELAY = 300;

        /**
         * Sent to the worker handler, with arg1 carrying the position and obj the item.
         */
        private static final int MSG_NEED_INVALIDATE = 1;

        /**
         * Sent to the UI handler, with arg1 carrying the position.
         */
        private static final int MSG_INVALIDATE = 2;

        /**
         * First what-code free for subclasses. Codes other than the built-in one each handler
         * recognises are passed to handleMessage or handleUiMessage.
         */
        protected static final int MSG_FIRST_USER = 3;

        private long mInvalidateDelay = DEFAULT_INVALIDATE_DELAY;
        /**
         * Created lazily by getHandler and dropped by finish, so a later getHandler starts a fresh
         * thread.
         */
        @Nullable private HandlerThread mThread;
        @Nullable private ExHandler mHandler;
        /**
         * Created on the first getUiHandler call and kept afterwards; finish does not reset it.
         */
        @Nullable private Handler mUiHandler;

        /**
         * May be null, in which case both invalidation messages are consumed without any effect.
         */
        private OnInvalidateListener mInvalidateListener;

        /**
         * Called on the worker thread once the listener returns DONE. The default forwards the
         * position straight to the UI handler; an override can do item work first or use
         * callInvalidate with a delay.
         */
        protected void onInvalidateApproved( T item, int position ) {
            callInvalidateNow( position );
        }

        protected long getInvalidateDelay() {
            return mInvalidateDelay;
        }

        protected void setInvalidateDelay( long invalidateDelay ) {
            mInvalidateDelay = invalidateDelay;
        }

        /**
         * Shuts down the thread
         */
        public void finish() {
            // Quitting the looper ends the thread. Nulling both fields makes the next post or
            // getHandler build a new thread and handler instead of reusing the quit looper.
            if ( mThread != null ) {
                mThread.quit();
                mThread = null;
                mHandler = null;
            }
        }

        /**
         * Runs on the worker thread, starting it first if nothing has been posted yet or finish
         * was called.
         */
        public void post( Runnable runnable ) {
            getHandler().post( runnable );
        }

        public void postDelayed( Runnable runnable, long delayMillis ) {
            getHandler().postDelayed( runnable, delayMillis );
        }

        public void postDelayed( @NotNull Message message, long delayMillis ) {
            getHandler().sendMessageDelayed( message, delayMillis );
        }

        /**
         * Runs through the UI-looper handler and neither touches nor creates the worker thread.
         */
        public void postOnUI( Runnable runnable ) {
            getUiHandler().post( runnable );
        }

        public void postOnUIDelayed( Runnable runnable, long delayMillis ) {
            getUiHandler().postDelayed( runnable, delayMillis );
        }

        public void postOnUIDelayed( @NotNull Message message, long delayMillis ) {
            getUiHandler().sendMessageDelayed( message, delayMillis );
        }

        @Nullable
        protected Handler getHandler() {
            // Lazy start: no worker thread exists until something is first posted or the handler
            // is requested.
            if ( mThread == null ) {
                initThread();
            }
            return mHandler;
        }

        protected Handler getUiHandler() {
            if ( mUiHandler == null ) {
                // Installing UiCallback here is what gives MSG_INVALIDATE its built-in handling on
                // the looper returned by ExFactory.getUiLooper().
                mUiHandler = new Handler( ExFactory.getUiLooper(), new UiCallback( this ) );
            }
            return mUiHandler;
        }

        /**
         * Skips the listener's approval step: the position goes straight to the UI handler as
         * MSG_INVALIDATE, which UiCallback handles.
         */
        protected void callInvalidateNow( int position ) {
            getUiHandler().sendMessage( getUiHandler().obtainMessage( MSG_INVALIDATE, position, 0, null ) );
        }

        /**
         * Like callInvalidateNow but delivered after delay milliseconds. If another MSG_INVALIDATE
         * is handled first while a listener is set, this pending one is removed with the rest of
         * the queue.
         */
        protected void callInvalidate( int position, long delay ) {
            getUiHandler().sendMessageDelayed( getUiHandler().obtainMessage( MSG_INVALIDATE, position, 0, null ), delay );
        }

        /**
         * Entry point of the full path. The worker asks onNeedToInvalidate(position) and, on DONE,
         * calls onInvalidateApproved(data, position). For example, position 5 answered NOT_NOW and
         * then DONE 300 ms later reaches onInvalidate(5) on the UI thread.
         */
        protected void callNeedInvalidate( T data, int position ) {
            getHandler().sendMessage( getHandler().obtainMessage( MSG_NEED_INVALIDATE, position, 0, data ) );
        }

        private void initThread() {
            if ( mThread == null ) {
                // Appending the hash code gives each renderer instance of one class its own thread
                // name, and the thread runs at background priority.
                mThread = new HandlerThread( getClass().getName() + this.hashCode(), Process.THREAD_PRIORITY_BACKGROUND );
                mThread.start();
                // getLooper blocks until the started thread has prepared its looper, so the
                // handler is not built on a null looper.
                mHandler = new ExHandler( mThread.getLooper(), new OwnCallback( this ) );
                // Registers the handler so suspend and resume called on any renderer reach it.
                HANDLERS.add( new WeakReference<ExHandler>( mHandler ) );
            }
        }

        /**
         * Runs on the worker thread: handles MSG_NEED_INVALIDATE itself and passes every other
         * message to the renderer's handleMessage.
         */
        private static class OwnCallback<T> implements Handler.Callback {
            private GenericRenderer<T> mRenderer;

            public OwnCallback( GenericRenderer<T> renderer ) {
                mRenderer = renderer;
            }

            @Override
            public boolean handleMessage( @NotNull Message msg ) {
                switch ( msg.what ) {
                    case MSG_NEED_INVALIDATE:
                        if ( mRenderer.mInvalidateListener != null ) {
                            int status = mRenderer.mInvalidateListener.onNeedToInvalidate( msg.arg1 );
                            if ( status == OnInvalidateListener.DONE ) {
                                mRenderer.onInvalidateApproved( ( T ) msg.obj, msg.arg1 );
                            } else if ( status == OnInvalidateListener.NOT_NOW ) {
                                // A fresh copy is sent because the message being handled is
                                // recycled by the looper after dispatch; the copy keeps the
                                // position, arg2 and item.
                                msg.getTarget().sendMessageDelayed( msg.getTarget().obtainMessage( msg.what, msg.arg1, msg.arg2, msg.obj ), mRenderer.getInvalidateDelay() );
                            }
                        }
                        // Consumed even with no listener or a NOT_NEEDED status, which ends that
                        // request.
                        return true;
                    default:
                        mRenderer.handleMessage( msg );
                }
                return false;
            }
        }

        /**
         * Runs on the UI looper: handles MSG_INVALIDATE and hands other messages to
         * handleUiMessage.
         */
        private static class UiCallback<T> implements Handler.Callback {
            private GenericRenderer<T> mRenderer;

            public UiCallback( GenericRenderer<T> renderer ) {
                mRenderer = renderer;
            }

            @Override
            public boolean handleMessage( @NotNull Message msg ) {
                switch ( msg.what ) {
                    case MSG_INVALIDATE:
                        if ( mRenderer.mInvalidateListener != null ) {
                            int status = mRenderer.mInvalidateListener.onInvalidate( msg.arg1 );
                            // Removing every queued MSG_INVALIDATE after one is handled merges
                            // bursts, so several positions queued together produce a single
                            // onInvalidate call, for the first one.
                            mRenderer.getUiHandler().removeMessages( MSG_INVALIDATE );
                            if ( status == OnInvalidateListener.NOT_NOW ) {
                                mRenderer.getUiHandler().removeMessages( MSG_INVALIDATE );
                                // NOT_NOW reschedules the same position after getInvalidateDelay;
                                // any other status ends the request.
                                mRenderer.getUiHandler().sendMessageDelayed( mRenderer.getUiHandler().obtainMessage( msg.what, msg.arg1, msg.arg2, msg.obj ), mRenderer.getInvalidateDelay() );
                            }
                        }
                        return true;
                    default:
                        mRenderer.handleUiMessage( msg );
                }
                // Returning false lets the plain Handler fall back to its own handleMessage, as
                // Handler.Callback defines.
                return false;
            }
        }

        /**
         * Worker-thread hook for what-codes other than MSG_NEED_INVALIDATE, normally
         * MSG_FIRST_USER and up; the default ignores them.
         */
        protected void handleMessage( Message msg ) {
        }

        /**
         * UI-thread hook for what-codes other than MSG_INVALIDATE; the default ignores them.
         */
        protected void handleUiMessage( Message msg ) {
        }

        /**
         * Replaces any previous listener, and passing null turns both invalidation steps into
         * no-ops.
         */
        public void setOnNeedInvalidateListener( OnInvalidateListener listener ) {
            mInvalidateListener = listener;
        }

        /**
         * Single view type by default: 0 is the only value below getViewTypeCount's 1, so a
         * subclass that overrides one should override both.
         */
        @Override
        public int getItemViewType( @NotNull IExAdapter<T> exAdapter, @NotNull T data, int position ) {
            return 0;
        }

        @Override
        public int getViewTypeCount( @NotNull IExAdapter<T> exAdapter ) {
            return 1;
        }
    }

    /**
     * Generic cache-enabled renderer
     */
    public static abstract class GenericCachedRenderer<T> extends GenericRenderer<T> {

        /**
         * Set once in the constructor; every cache helper below delegates to it.
         */
        private ICache mCache;

        /**
         * Constructs instance with generic hashmap as cache
         */
        public GenericCachedRenderer() {
            // The synchronized map-based cache can be reached from both the worker and UI threads.
            this( new GenericSyncHashMapCache() );
        }

        /**
         * Constructs instance with specified cache implementation
         */
        public GenericCachedRenderer( @NotNull ICache cache ) {
            mCache = cache;
        }

        protected ICache getCache() {
            return mCache;
        }

        /**
         * Each clear or invalidate helper ends with callInvalidateNow(-1), which hands the
         * listener's onInvalidate a position of -1 instead of a single row's.
         */
        public void clearCache() {
            mCache.clear();
            callInvalidateNow( -1 );
        }

        public void clearCache( Object key ) {
            mCache.clear( key );
            callInvalidateNow( -1 );
        }

        /**
         * Unlike the clear and invalidate helpers, this sends no invalidation, overwrites any
         * existing entry and ignores put's result.
         */
        public void putToCache( Object key, Object value ) {
            mCache.put( key, value );
        }

        public void invalidateCache() {
            mCache.invalidate();
            callInvalidateNow( -1 );
        }

        public void invalidateCache( Object key ) {
            mCache.invalidate( key );
            callInvalidateNow( -1 );
        }

        /**
         * Reports true while the key has been invalidated and not put again.
         */
        protected boolean needValidate( Object key ) {
            return mCache.isInvalid( key );
        }

        /**
         * The result is cast unchecked to the caller's type, so a wrong type fails only where the
         * value is used.
         */
        @Nullable
        public <T> T getFromCache( Object key ) {
            return mCache.get( key );
        }

        /**
         * With GenericSyncHashMapCache this separates a key stored with a null value from a
         * missing key, which getFromCache both returns as null.
         */
        public boolean isInCache( Object key ) {
            return mCache.isCached( key );
        }

    }

    /**
     * Just hashmapped thread safe implementation ( with synchronization set in each call)of
     * {@link ICache}
     */
    public static class GenericSyncHashMapCache implements ICache {
        /**
         * Single lock guarding both collections, so a put or clear updates them together.
         */
        private final Object syncObject = new Object();
        private HashMap<Object, Object> itemCache = new HashMap<>();
        /**
         * Keys flagged as stale. A key can be flagged while absent from itemCache, since
         * invalidate(key) does not check membership.
         */
        private Set<Object> needValidate = new HashSet<>();


        @Override
        public boolean isInvalid( Object key ) {
            synchronized ( syncObject ) {
                return needValidate.contains( key );
            }
        }

        @Override
        public void invalidate( Object key ) {
            synchronized ( syncObject ) {
                needValidate.add( key );
            }
        }

        @Override
        public void invalidate() {
            synchronized ( syncObject ) {
                // Flags only the keys present now, so keys put later start out valid.
                needValidate.addAll( itemCache.keySet() );
            }
        }

        @Override
        public boolean isCached( Object key ) {
            synchronized ( syncObject ) {
                return itemCache.containsKey( key );
            }
        }

        @Override
        public boolean put( Object key, Object value ) {
            synchronized ( syncObject ) {
                itemCache.put( key, value );
                // Storing a value clears the stale flag, so isInvalid stays false until the next
                // invalidate.
                needValidate.remove( key );
            }
            return true;
        }

        @Override
        @Nullable
        public <T> T get( Object key ) {
            Object data;
            synchronized ( syncObject ) {
                data = itemCache.get( key );
            }
            // A null from the map covers both a missing key and a key stored with null, and
            // isCached tells them apart.
            if ( data != null )
                return ( T ) data;

            return null;
        }

        @Override
        public void clear( Object key ) {
            synchronized ( syncObject ) {
                // Removing the stale flag too means a key put again later starts out valid.
                itemCache.remove( key );
                needValidate.remove( key );
            }
        }

        @Override
        public void clear() {
            synchronized ( syncObject ) {
                itemCache.clear();
                needValidate.clear();
            }
        }
    }
}
