package tiny.lib.misc.utils.collections;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Defines an iterator that operates over a <code>Map</code>. The iterator operates over the
 * keys of the map. The MapIterator, however, provides direct access to the
 * values with getValue and setValue methods.
 */
public interface MapIterator<K, V> extends Iterator<K> {

    /**
     * Iterates keys only. getKey, getValue and setValue act on the entry returned by the latest
     * next(), so call next() before any of them.
     */
    boolean hasNext();

    /**
     * Annotated not-null, so maps holding null keys do not fit this iterator.
     */
    @NotNull K next();

    /**
     * Removes the last returned key from the map.
     */
    void remove();

    /**
     * Gets the current key, which is the key returned by the last call to {@link #next}.
     */
    @NotNull K getKey();

    /**
     * Gets the current value, which is the value associated with the last key
     * returned by {@link #next}.
     */
    @NotNull V getValue();

    /**
     * Sets the value associated with the current key (optional operation).
     */
    @NotNull V setValue(V value);

}
