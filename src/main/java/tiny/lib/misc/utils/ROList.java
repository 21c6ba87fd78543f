/*
 * Read-only List base: subclasses supply get and sizeReal, and usually indexOf, while every
 * mutating method and iterator mutator throws a plain RuntimeException rather than
 * UnsupportedOperationException. size() normally reports sizeReal(). lockSize and unlockSize, a
 * nesting counter, can freeze it at the value seen on the first lock, so a caller gets a stable
 * length while the backing store changes. The iterators move an index cursor through get and
 * compare it against size().
 */
package tiny.lib.misc.utils;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;

/**
 * Read only list proxy. Provides the great performance for List->ROList transformation.
 */
public abstract class ROList<E> extends AbstractList<E> implements List<E>, RandomAccess {

    /**
     * Valid only while lockCounter is above 0, so the -1 start value is never returned.
     */
    private int lockedSize = -1;
    private int lockCounter = 0;

    protected ROList() {}

    @Override
    public boolean contains(final Object object) {
        // Relies on the subclass indexOf returning a negative value on a miss.
        return indexOf(object) >= 0;
    }

    @Override
    @NotNull
    public Iterator<E> iterator() {
        return new Itr();
    }

    @Override
    @NotNull
    public ListIterator<E> listIterator() {
        return new ListItr(0);
    }

    @Override
    @NotNull
    public ListIterator<E> listIterator(final int index) {
        return new ListItr(index);
    }

    private class Itr implements Iterator<E> {
        int cursor = 0;       // index of next element to return

        public boolean hasNext() {
            // Uses size(), so a locked size bounds iteration even if the backing store grew.
            return cursor != size();
        }

        @NotNull
        public E next() {
            try {
                // An out-of-range get, e.g. after the backing store shrank, becomes
                // NoSuchElementException; cursor has already advanced by then.
                return get(cursor++);
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            throw new RuntimeException("Read only list.");
        }

    }

    private class ListItr extends Itr implements ListIterator<E> {
        ListItr(final int index) {
            super();
            cursor = index;
        }

        public boolean hasPrevious() {
            return cursor != 0;
        }

        @NotNull
        public E previous() {
            try {
                final int i = cursor - 1;
                // cursor only moves back after get succeeds, so a failed previous() leaves the
                // position unchanged.
                final E previous = ROList.this.get(i);
                cursor = i;
                return previous;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        public int nextIndex() {
            return cursor;
        }

        public int previousIndex() {
            return cursor - 1;
        }

        public void set(final E e) {
            throw new RuntimeException("Read only list.");
        }

        public void add(final E e) {
            throw new RuntimeException("Read only list.");
        }
    }

    /**
     * Callers catching UnsupportedOperationException will not catch these RuntimeExceptions.
     */
    @Override
    public void add(final int location, final E object) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean add(final E object) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public void clear() {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean addAll(final int location, @NotNull final Collection<? extends E> collection) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    @NotNull
    public E remove(final int location) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    protected void removeRange(final int start, final int end) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    @NotNull
    public E set(final int location, final E object) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean addAll(@NotNull final Collection<? extends E> collection) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean remove(final Object object) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean removeAll(@NotNull final Collection<?> collection) {
        throw new RuntimeException("Read only list.");
    }

    @Override
    public boolean retainAll(@NotNull final Collection<?> collection) {
        throw new RuntimeException("Read only list.");
    }

    /**
     * Locks the internal size. This method is reenterable.
     */
    public void lockSize() {
        // Only the outermost lock samples sizeReal. E.g. lock at size 3, the store grows to 5,
        // lock again: size stays 3 until both unlocks, then it reports 5.
        if (lockCounter < 1) {
            lockedSize = sizeReal();
        }
        lockCounter++;
    }

    /**
     * Unlocks the internal size. This method is reenterable, and counts level.
     */
    public void unlockSize() {
        // An unbalanced unlock throws instead of letting the counter go negative.
        if (lockCounter < 1) {
            throw new RuntimeException("ROList size is not locked");
        }
        lockCounter--;
    }

    @Override
    public final int size() {
        return (lockCounter > 0) ? lockedSize : sizeReal();
    }

    /**
     * The default reports an empty list; subclasses override it to expose the length of their
     * store.
     */
    protected int sizeReal() {
        return 0;
    }

}
