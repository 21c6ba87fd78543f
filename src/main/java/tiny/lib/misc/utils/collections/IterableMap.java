package tiny.lib.misc.utils.collections;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The IterableMap interface allows a map to be iterated using MapIterator.
 */
public interface IterableMap<K, V> extends Map<K, V> {

    /**
     * Obtains a <code>MapIterator</code> over the map.
     *
     * @return a map iterator
     */
    @NotNull
    public MapIterator<K, V> mapIterator();

}
