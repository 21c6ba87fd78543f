/*
 * Declares callback-driven helpers over a Collection, each taking one of the Ops shapes: Search
 * for predicates, Map for conversions or keys, Op for side effects and Acc for folding. Many
 * helpers come in pairs. One form returns a new IExList or Map, and the other fills a collection
 * or map the caller passes in. ExParallelExCollection implements every method here by forwarding
 * it to another IExCollection.
 */
package tiny.lib.misc.utils.collections;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Interface to add ruby-like collection methods like map etc into normal Collection.
 */
public interface IExCollection<E> extends Collection<E> {

    boolean any(final Ops.Search<E> op);

    void each(final Ops.Op<E> op);

    <S> IExList<S> collect(final Ops.Map<E, S> op);

    <S> void collect(final Collection<S> collector, final Ops.Map<E, S> op);

    <S> Map<S, E> collectEntries(final Ops.Map<E, S> opKeys);

    <S, M extends Map<S, IExList<E>>> M map(final M collector, final Ops.Map<E, S> opKeys);

    <S, M extends Map<S, E>> M collectEntries(final M collector, final Ops.Map<E, S> opKeys);

    int count(final Ops.Search<E> op);

    @Nullable E find(final Ops.Search<E> op);

    IExList<E> findAll(final Ops.Search<E> op);

    void findAll(final Collection<E> collector, final Ops.Search<E> op);

    <S> S findResult(final Ops.Map<E, S> op);

    <S> S findResult(final S defaultValue, final Ops.Map<E, S> op);

    <S> IExList<S> findResults(final Ops.Map<E, S> op);

    <S> void findResults(final Collection<S> collector, final Ops.Map<E, S> op);

    <S> Map<S, IExList<E>> groupBy(final Ops.Map<E, S> keyOp);

    <S> void groupBy(final Map<S, IExList<E>> collector, final Ops.Map<E, S> keyOp);

    E inject(Ops.Acc<E> op);

    E inject(E initial, Ops.Acc<E> op);

    String join(String glue);

    String join(E initial, String glue);

    IExList<IExList<E>> split(final Ops.Search<E> op);

    IExList<E> flatten();

}
