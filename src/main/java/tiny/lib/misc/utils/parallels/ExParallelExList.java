/*
 * Adds the List index methods to a parallel extended collection by keeping the very IExList that
 * the superclass also receives, so index calls here and the collection calls inherited from
 * ExParallelExCollection act on one shared list.
 */
package tiny.lib.misc.utils.parallels;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

import tiny.lib.misc.utils.collections.IExList;

/**
 * A parallel, extended collection over an IExList; the List methods go straight to that list.
 */
public class ExParallelExList<E> extends ExParallelExCollection<E> implements IExPList<E> {

    private final IExList<E> mList;

    /**
     * Protected, so instances come from subclasses or code in this package; numCores is passed on
     * to the superclass untouched.
     */
    protected ExParallelExList(IExList<E> list, int numCores) {
        super(list, numCores);
        mList = list;
    }

    @Override
    public void add(int index, E object) {
        mList.add(index, object);
    }

    @Override
    public boolean addAll(int index, @NotNull Collection<? extends E> collection) {
        return mList.addAll(index, collection);
    }

    @Override
    public E get(int index) {
        return mList.get(index);
    }

    @Override
    public int indexOf(Object object) {
        return mList.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return mList.lastIndexOf(object);
    }

    @Override
    @NotNull
    public ListIterator<E> listIterator() {
        return mList.listIterator();
    }

    @Override
    @NotNull
    public ListIterator<E> listIterator(int location) {
        return mList.listIterator(location);
    }

    @Override
    public E remove(int index) {
        return mList.remove(index);
    }

    @Override
    public E set(int index, E object) {
        return mList.set(index, object);
    }

    @Override
    @NotNull
    public List<E> subList(int fromIndex, int toIndex) {
        // Returns the wrapped list's own range as a plain List, not an IExPList, so the parallel
        // and extended methods are not available on the range.
        return mList.subList(fromIndex, toIndex);
    }
}
