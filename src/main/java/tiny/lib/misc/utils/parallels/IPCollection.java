package tiny.lib.misc.utils.parallels;

import java.util.Collection;

import tiny.lib.misc.utils.collections.Ops;

/**
 * A collection whose operations run on a pool of threads.
 */
public interface IPCollection<E> extends Collection<E> {

    void eachParallel(Ops.Op<E> op);

    <S> IPList<S> collectParallel(Ops.Map<E, S> op);

    E findParallel(Ops.Search<E> op);

    IPList<E> findAllParallel(Ops.Search<E> op);

    void findAllParallel(Collection<E> collector, Ops.Search<E> op);
}
