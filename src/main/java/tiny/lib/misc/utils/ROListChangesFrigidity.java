/*
 * Variant of ROList whose iterators tolerate the backing store changing during iteration instead
 * of throwing. Only the iterators are replaced; get, size and the mutators come from ROList.
 * hasNext stops at the smaller of size() and sizeReal(), and next and previous return null when
 * get is out of range.
 */
package tiny.lib.misc.utils;

import java.util.Iterator;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Does not block original list, but save on iterator level
 */
public abstract class ROListChangesFrigidity<E> extends ROList<E> {

    public ROListChangesFrigidity() {}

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
            // E.g. size locked at 5 but the store shrank to 3: iteration ends after index 2
            // instead of reading past the end, and growth stays hidden while the size is locked.
            return cursor < Math.min(size(), sizeReal());
        }

        @Nullable
        public E next() {
            try {
                // cursor advances even when null is returned.
                return get(cursor++);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        // Does not support remove!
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

        @Nullable
        public E previous() {
            try {
                final int i = cursor - 1;
                // On failure cursor stays put and null is returned.
                final E previous = get(i);
                cursor = i;
                return previous;
            } catch (IndexOutOfBoundsException e) {
                return null;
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

}
