/*
 * Four single-method callback shapes: a predicate, a two-argument accumulator, a side-effect
 * action, and a conversion from one type to another.
 */
package tiny.lib.misc.utils.collections;

import org.jetbrains.annotations.NotNull;

/**
 * Operation callbacks used by the collection helpers.
 */
public class Ops {

    public interface Search<E> {
        boolean op(E o);
    }

    public interface Acc<T> {
        @NotNull T op(T agg, T next);
    }

    public interface Op<T> {
        void op(T o);
    }

    public interface Map<S, M> {
        @NotNull M op(S o);
    }

}
