/*
 * Keeps a list of weakly referenced listeners and tells each live one about an insert, update or
 * delete of some object, passing itself as the source. Registration rejects null and
 * already-registered listeners and prunes references whose listeners were collected. A listener
 * that nothing else holds strongly stops receiving calls once it is collected. Every access to the
 * list happens under the lock on the list itself.
 */
package tiny.lib.misc.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

/**
 * Utility observer helper class
 */
public class ObservableHelper<T> {

    public enum ChangeType {
        Insert,
        Delete,
        Update,
    }

    public interface OnContentChangedListener<T> {
        void onContentChanged(@NotNull final ObservableHelper<T> source, @NotNull final T object, @NotNull final ChangeType action);
    }

    @NotNull
    private final ArrayList<WeakReference<OnContentChangedListener<T>>> listeners = new ArrayList<WeakReference<OnContentChangedListener<T>>>();

    public void registerObserver(@Nullable final OnContentChangedListener<T> listener) {

        if (null == listener) {
            throw new IllegalArgumentException("The listener is null.");
        }

        synchronized (listeners) {
            // Remove dead refs
            final ArrayList<WeakReference<OnContentChangedListener<T>>> deadRefs = new ArrayList<WeakReference<OnContentChangedListener<T>>>();
            // Dead references are only gathered here, because removing them inside this for-each
            // would throw ConcurrentModificationException.
            for (final WeakReference<OnContentChangedListener<T>> listenerWeakReference : listeners) {
                if (null == listenerWeakReference.get()) {
                    deadRefs.add(listenerWeakReference);
                }
                // Compares by identity, not equals; a duplicate throws before any pruning, so the
                // list is left unchanged.
                if (listenerWeakReference.get() == listener) {
                    throw new IllegalStateException("Listener " + listener + " is already registered.");
                }
            }
            for (final WeakReference<OnContentChangedListener<T>> listenerWeakReference : deadRefs) {
                listeners.remove(listenerWeakReference);
            }

            // Add new reference
            listeners.add(new WeakReference<OnContentChangedListener<T>>(listener));
        }
    }

    public void unregisterObserver(@Nullable final OnContentChangedListener<T> listener) {

        if (null == listener) {
            throw new IllegalArgumentException("The listener is null.");
        }

        synchronized (listeners) {
            // Removes only the first identical listener and returns at once, so the for-each never
            // continues over the changed list. An unknown listener is ignored, and dead references
            // are not pruned here.
            for (final WeakReference<OnContentChangedListener<T>> listenerWeakReference : listeners) {
                if (listenerWeakReference.get() == listener) {
                    listeners.remove(listenerWeakReference);
                    return;
                }
            }

        }
    }

    public void unregisterAll() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void invokeInserted(@NotNull final T object) {
        invokeChanged(object, ChangeType.Insert);
    }

    public void invokeUpdated(@NotNull final T object) {
        invokeChanged(object, ChangeType.Update);
    }

    public void invokeDeleted(@NotNull final T object) {
        invokeChanged(object, ChangeType.Delete);
    }

    /**
     * Iterates a snapshot copied under the lock, so listeners may register or unregister during
     * callbacks without ConcurrentModificationException. An exception from one listener is logged
     * and the rest are still notified.
     */
    public void invokeChanged(@NotNull final T object, @NotNull final ChangeType action) {
        // Get immutable observers
        final ArrayList<WeakReference<OnContentChangedListener<T>>> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<WeakReference<OnContentChangedListener<T>>>(listeners);
        }
        // The wrapper adds read-only iteration over the private copy.
        final ROArrayListChangesFrigidity<WeakReference<OnContentChangedListener<T>>> listenerWeakRefs =
                new ROArrayListChangesFrigidity<WeakReference<OnContentChangedListener<T>>>(snapshot);

        // Notify client
        for (final WeakReference<OnContentChangedListener<T>> listenerWeakReference : listenerWeakRefs) {
            // The referent may have been collected since registration; such entries are skipped
            // but stay in the list until a later successful registration or unregisterAll.
            final OnContentChangedListener<T> listener = listenerWeakReference.get();
            if (null != listener) {
                try {
                    listener.onContentChanged(this, object, action);
                } catch (Exception e) {
                    // Only Exception is caught; an Error from a listener ends the loop and
                    // propagates.
                    L.de("ObservableHelper.invokeChanged(%s,%s) for listener %s exception", e, object, action, listener);
                }
            }
        }
    }

}
