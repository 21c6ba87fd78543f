/*
 * Extends the parallel collection with the IExCollection helpers. Every sequential helper is
 * forwarded to mSource, which is the same object the superclass keeps as operands, so no pool is
 * created for those calls. The parallel methods come from the superclass, and the collect variants
 * are overridden only to return richer result lists. Those lists are built by wrapping a
 * synchronized list first with ExCollections.enhance and then with Parallels.enhance, so the
 * result offers both sets of operations.
 */
package tiny.lib.misc.utils.parallels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.utils.collections.ExCollections;
import tiny.lib.misc.utils.collections.IExCollection;
import tiny.lib.misc.utils.collections.IExList;
import tiny.lib.misc.utils.collections.Ops;

/**
 * Run ruby like collection operations on the collection in a parallel fashion.
 */
public class ExParallelExCollection<E>
            extends ExParallelCollection<E>
            implements IExPCollection<E> {

    /**
     * The operands again, kept with the IExCollection type because the superclass field is typed
     * only as Collection.
     */
    private IExCollection<E> mSource;

    /**
     * The same object serves both as the superclass operands and as mSource.
     */
    protected ExParallelExCollection(IExCollection<E> operands, int numCores) {
        super(operands, numCores);
        mSource = operands;
    }

    @Override
    @NotNull
    public <S> IPList<S> collectParallel(@NotNull final Ops.Map<E, S> op) {
        // Builds the same doubly enhanced list as collectParallelEx, so callers holding only the
        // IPList type still get a list that is also an IExPList.
        final IExPList<S> result = Parallels.enhance(ExCollections.enhance(Collections.synchronizedList(new ArrayList<S>())), mNumCores);
        // Fills the list through the superclass collector overload, which adds from pool threads.
        collectParallel(result, op);
        return result;
    }

    @Override
    @NotNull
    public <S> IExPList<S> collectParallelEx(@NotNull final Ops.Map<E, S> op) {
        // Same construction as collectParallel, returned with the wider IExPList type.
        final IExPList<S> result = Parallels.enhance(ExCollections.enhance(Collections.synchronizedList(new ArrayList<S>())), mNumCores);
        collectParallel(result, op);
        return result;
    }

    @Override
    public boolean any(final Ops.Search<E> op) {
        // Runs on the calling thread through mSource, not in the pool.
        return mSource.any(op);
    }

    @Override
    public void each(Ops.Op<E> op) {
        mSource.each(op);
    }

    @Override
    public <S> IExList<S> collect(Ops.Map<E, S> op) {
        return mSource.collect(op);
    }

    @Override
    public <S> void collect(Collection<S> collector, Ops.Map<E, S> op) {
        mSource.collect(collector, op);
    }

    @Override
    public <S> Map<S, E> collectEntries(Ops.Map<E, S> opKeys) {
        return mSource.collectEntries(opKeys);
    }

    @Override
    public <S, M extends Map<S, IExList<E>>> M map(M collector, Ops.Map<E, S> opKeys) {
        return mSource.map(collector, opKeys);
    }

    @Override
    public <S, M extends Map<S, E>> M collectEntries(M collector, Ops.Map<E, S> opKeys) {
        return mSource.collectEntries(collector, opKeys);
    }

    @Override
    public int count(final Ops.Search<E> search) {
        return mSource.count(search);
    }

    /**
     * Unlike findParallel, this goes to mSource and does not test elements in the pool.
     */
    @Override
    public E find(final Ops.Search<E> search) {
        return mSource.find(search);
    }

    @Override
    public IExList<E> findAll(final Ops.Search<E> search) {
        return mSource.findAll(search);
    }

    @Override
    public void findAll(Collection<E> collector, Ops.Search<E> search) {
        mSource.findAll(collector, search);
    }

    @Override
    public <S> S findResult(Ops.Map<E, S> op) {
        return mSource.findResult(op);
    }

    @Override
    public <S> S findResult(S defaultValue, Ops.Map<E, S> op) {
        return mSource.findResult(defaultValue, op);
    }

    @Override
    public <S> IExList<S> findResults(Ops.Map<E, S> op) {
        return mSource.findResults(op);
    }

    public <S> void findResults(Collection<S> collector, Ops.Map<E, S> op) {
        mSource.findResults(collector, op);
    }

    @Override
    public <S> Map<S, IExList<E>> groupBy(final Ops.Map<E, S> keyOp) {
        return mSource.groupBy(keyOp);
    }

    @Override
    public <S> void groupBy(Map<S, IExList<E>> collector, final Ops.Map<E, S> keyOp) {
        mSource.groupBy(collector, keyOp);
    }

    @Override
    public E inject(Ops.Acc<E> op) {
        // The accumulation happens entirely in mSource, with no parallel reduction.
        return mSource.inject(op);
    }

    @Override
    public E inject(E initial, Ops.Acc<E> op) {
        return mSource.inject(initial, op);
    }

    @Override
    public String join(String glue) {
        return mSource.join(glue);
    }

    @Override
    public String join(E initial, String glue) {
        return mSource.join(initial, glue);
    }

    @Override
    public IExList<IExList<E>> split(Ops.Search<E> op) {
        return mSource.split(op);
    }

    @Override
    public IExList<E> flatten() {
        return mSource.flatten();
    }

}
