package tiny.lib.misc.utils.collections;

import org.jetbrains.annotations.NotNull;

/**
 * A trivial interface for exposing the properties of a key-value pair.
 */
public interface KeyValue<K, V> {

    /**
     * Both accessors are annotated not-null, so pairs with null keys or values do not fit this
     * interface.
     */
    @NotNull
    K getKey();

    @NotNull
    V getValue();
}
