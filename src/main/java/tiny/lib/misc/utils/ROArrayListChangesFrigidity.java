package tiny.lib.misc.utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Does not block original list, but save on iterator level
 */
public class ROArrayListChangesFrigidity<E> extends ROListChangesFrigidity<E> {

    private List<E> list;

    /**
     * Wraps the live list without copying or locking. The inherited iterators tolerate the list
     * shrinking during iteration.
     */
    public ROArrayListChangesFrigidity(@NotNull final List<E> backingList) {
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

    /**
     * This does not support frigidity!
     *
     * @param object object
     */
    @Override
    public int indexOf(final Object object) {
        return list.indexOf(object);
    }
}
