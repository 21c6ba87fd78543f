/*
 * Keeps an ordered list of weakly referenced listeners and calls each one through an Invoker
 * callback, either on the calling thread or inside one runnable posted to a Handler. Because
 * listeners are held by WeakReference, a listener nothing else references can disappear, and
 * cleared entries are pruned whenever the list is scanned. Methods ending in Locked expect the
 * caller to already hold syncRoot, while the plain variants take that lock themselves. Dispatch
 * works on a snapshot of live listeners taken under the lock, so listeners run after the lock is
 * released.
 */
package tiny.lib.misc.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

@SuppressWarnings("rawtypes")
public class EventInvoker<TListener> {

    public interface Invoker<TListener> {

        void invoke(TListener listener);
    }

    /**
     * Public so callers can hold it around several Locked calls and make them one atomic step.
     */
    @NotNull
    public final Object syncRoot = new Object();
    @Nullable
    protected final Handler defaultHandler;
    @Nullable
    private final Invoker<TListener> defaultInvoker;

    public EventInvoker() {
        this(null, null);
    }

    public EventInvoker(@NotNull Invoker<TListener> defaultInvoker) {
        this(null, defaultInvoker);
    }

    public EventInvoker(@Nullable Handler defaultHandler,
            @Nullable Invoker<TListener> defaultInvoker) {
        this.defaultHandler = defaultHandler;
        this.defaultInvoker = defaultInvoker;

        // Insertion order is call order: addListener appends, addFirstListener puts the entry at
        // the head.
        this.listeners = new LinkedList<WeakReference<TListener>>();
    }

    /**
     * Guarded by syncRoot
     */
    private LinkedList<WeakReference<TListener>> listeners;

    @Nullable
    private Iterator<WeakReference<TListener>> containsLocked(TListener listener) {
        final LinkedList<WeakReference<TListener>> l = this.listeners;
        final Iterator<WeakReference<TListener>> it = l.iterator();
        while (it.hasNext()) {
            final WeakReference<TListener> weak = it.next();
            final TListener item = weak.get();
            if (item == listener)
                return it;

            if (item == null) {
                it.remove();
            }
        }
        return null;
    }

    /**
     * @param listener to add
     */
    public boolean addListenerLocked(TListener listener) {
        // Adding an instance that is already present returns false and leaves its position
        // unchanged, so the list never holds duplicates.
        if (containsLocked(listener) != null) return false;
        this.listeners.add(new WeakReference<TListener>(listener));
        return true;
    }

    /**
     * @param listener to add
     */
    public boolean addFirstListenerLocked(TListener listener) {
        if (containsLocked(listener) != null) return false;
        this.listeners.addFirst(new WeakReference<TListener>(listener));
        return true;
    }

    /**
     * @param listener to add
     */
    public boolean addFirstListener(@Nullable TListener listener) {
        // Null is refused before taking the lock, so the Locked variant never receives null from
        // this path.
        if (listener == null) return false;

        synchronized (this.syncRoot) {
            return addFirstListenerLocked(listener);
        }
    }

    /**
     * @param listener to add
     */
    public boolean addListener(@Nullable TListener listener) {
        if (listener == null) return false;

        synchronized (this.syncRoot) {
            return addListenerLocked(listener);
        }
    }

    public boolean removeListenerLocked(TListener listener) {
        final Iterator<WeakReference<TListener>> it = (containsLocked(listener));
        if (it == null) return false;

        // Deletes exactly the entry containsLocked stopped on.
        it.remove();
        return true;
    }

    /**
     * @param listener to remove
     */
    public boolean removeListener(@Nullable TListener listener) {
        if (listener == null) return false;

        synchronized (this.syncRoot) {
            return removeListenerLocked(listener);
        }
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Nullable
    protected ArrayList<TListener> getAliveListenersLocked() {
        final int initialSize = this.listeners.size();
        if (initialSize == 0) return null;

        final ArrayList<TListener> result = new ArrayList<TListener>(initialSize);
        final Iterator<WeakReference<TListener>> it = this.listeners.iterator();
        while (it.hasNext()) {
            final WeakReference<TListener> wr = it.next();
            final TListener item = wr.get();
            if (item == null) {
                it.remove();
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * True means the listeners were called or the runnable was posted, not that any listener
     * succeeded. An exception from one listener is logged and the loop goes on to the next. With a
     * handler, a single runnable calls every listener in order on that handler's thread. Because
     * it reads the snapshot, later adds or removes do not change it.
     */
    private boolean invoke(@Nullable final ArrayList<TListener> list, @NotNull final Invoker<TListener> invoker,
            @Nullable Handler handler) {
        if (list == null || list.size() < 1) return false;

        if (handler == null) {
            for (int i = 0, n = list.size(); i < n; i++) {
                try {
                    invoker.invoke(list.get(i));
                } catch (Exception ex) {
                    L.e("EventInvoker: invoke inline", ex);
                }
            }
            return true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, n = list.size(); i < n; i++) {
                    try {
                        invoker.invoke(list.get(i));
                    } catch (Exception ex) {
                        L.e("EventInvoker: invoke runnable", ex);
                    }
                }
            }
        });

        return true;
    }

    public boolean invokeLocked(@NotNull final Invoker<TListener> invoker, @Nullable Handler handler) {
        // A null handler falls back to defaultHandler, and if that is null too the listeners are
        // called inline.
        return invoke(getAliveListenersLocked(), invoker, handler == null ? this.defaultHandler : handler);
    }

    public boolean invoke(@NotNull final Invoker<TListener> invoker, @Nullable Handler handler) {
        final ArrayList<TListener> list;
        // Only the snapshot is taken under the lock, so a listener that adds or removes listeners
        // while being called affects only later dispatches.
        synchronized (this.syncRoot) {
            list = getAliveListenersLocked();
        }
        return invoke(list, invoker, handler == null ? this.defaultHandler : handler);
    }

    public boolean invokeLocked() {
        return invokeLocked(this.defaultInvoker, this.defaultHandler);
    }

    public boolean invoke() {
        return invoke(this.defaultInvoker, this.defaultHandler);
    }
}
