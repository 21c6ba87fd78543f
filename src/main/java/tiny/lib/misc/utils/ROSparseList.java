/*
 * Presents the values of an android.util.SparseArray as a read-only list in index order, ignoring
 * keys. indexOf, and so contains, uses SparseArray.indexOfValue, which compares by identity rather
 * than equals.
 */
package tiny.lib.misc.utils;

import android.util.SparseArray;

import org.jetbrains.annotations.NotNull;

/**
 * Read only list for arrays
 */
public class ROSparseList<E> extends ROList<E> {

    private SparseArray<E> list;

    public ROSparseList(@NotNull final SparseArray<E> backingList) {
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
