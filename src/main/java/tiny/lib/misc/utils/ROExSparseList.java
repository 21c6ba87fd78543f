/*
 * Presents the values of an ExSparseArray as a read-only list in its index order, delegating get,
 * size and indexOf to valueAt, size and indexOfValue; keys are not exposed.
 */
package tiny.lib.misc.utils;

import org.jetbrains.annotations.NotNull;

/**
 * Read only list for arrays
 */
public class ROExSparseList<E> extends ROList<E> {

    private ExSparseArray<E> list;

    public ROExSparseList(@NotNull final ExSparseArray<E> backingList) {
        this.list = backingList;
    }

    @Override
    public @NotNull E get(final int index) {
        return list.valueAt(index);
    }

    @Override
    protected int sizeReal() {
        return list.size();
    }

    @Override
    public int indexOf(final Object object) {
        //noinspection unchecked
        return list.indexOfValue((E) object);
    }
}
