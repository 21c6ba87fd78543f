package tiny.lib.misc.utils;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Read only list for arrays
 */
public class ROArray<E> extends ROList<E> {

    private E[] list;

    /**
     * Wraps the array without copying it, so later writes to the array show through.
     */
    public ROArray(@NotNull final E[] backingList) {
        this.list = backingList;
    }

    @Override
    public @NotNull E get(final int index) {
        return list[index];
    }

    @Override
    protected int sizeReal() {
        return list.length;
    }

    /**
     * Linear search by equals, so the array need not be sorted. A
     * miss returns a negative value, which contains treats as absent.
     */
    @Override
    public int indexOf(final Object object) {
        return Arrays.asList(list).indexOf(object);
    }
}
