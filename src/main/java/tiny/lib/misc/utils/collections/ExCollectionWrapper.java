package tiny.lib.misc.utils.collections;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a plain collection the IExCollection methods. size, iterator and add go straight to the
 * wrapped collection, so changes through either reference land in the same collection.
 */
public class ExCollectionWrapper<E> extends ExAbstractCollection<E> {

    private Collection<E> mCollection;

    protected ExCollectionWrapper(Collection<E> collection) {
        mCollection = collection;
    }

    @Override
    public int size() {
        return mCollection.size();
    }

    @NotNull
    @Override
    public Iterator<E> iterator() {
        return mCollection.iterator();
    }

    @Override
    public boolean add(E e) {
        return mCollection.add(e);
    }
}
