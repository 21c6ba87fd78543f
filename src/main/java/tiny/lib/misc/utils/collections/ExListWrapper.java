/*
 * Presents a List through the collection wrapper by forwarding each List-specific method, such as
 * indexed add, get, set, remove, search and the list iterators, straight to the list given at
 * construction. Each call returns what that list returns and throws what it throws, for example
 * IndexOutOfBoundsException on a bad index. No copy is made here, so changes show up in the
 * caller's list at once.
 */
package tiny.lib.misc.utils.collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public class ExListWrapper<E> extends ExCollectionWrapper<E> implements Cloneable, Serializable, IExList<E> {

    /**
     * The constructor's own list reference, kept with the List type so the indexed calls can reach
     * it.
     */
    private List<E> mList;

    protected ExListWrapper(List<E> list) {
        super(list);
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
    @NotNull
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
        // Returns the underlying list's own view, typed as a plain List, so the result does not
        // carry the extra collection helpers.
        return mList.subList(fromIndex, toIndex);
    }

}
