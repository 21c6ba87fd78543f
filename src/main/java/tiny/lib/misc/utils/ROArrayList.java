/*
 * Exposes a List as a read-only ROList by delegating get, size and indexOf to it without copying,
 * so later changes to the backing list show through.
 */
package tiny.lib.misc.utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Read only list proxy. Provides the great performance for List->ROList transformation.
 */
public class ROArrayList<E> extends ROList<E> {

    private List<E> list;

    public ROArrayList(@NotNull final List<E> backingList) {
        this.list = backingList;
    }

    @Override
    public @NotNull E get(final int index) {
        return list.get(index);
    }

    @Override
    protected int sizeReal() {
        return list.size();
    }

    @Override
    public int indexOf(final Object object) {
        return list.indexOf(object);
    }

}
