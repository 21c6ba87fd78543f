/*
 * Turns a findNext() producer into an Iterator, fetching each element lazily and caching it
 * between hasNext() and next().
 */
package tiny.lib.misc.utils.collections;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

/**
 * An Iterator to walk through Objects from an unspecified collection till findNext() returns null.
 */

abstract public class FindNextIterator<E> implements Iterator<E> {

    private @Nullable E next;
    private boolean shouldLookup = true;

    abstract protected @Nullable E findNext();

    /**
     * shouldLookup marks the cache as used up. hasNext fetches and clears the flag, and next sets
     * it again, so hasNext→A, hasNext→A, next→A, next→B. At the end next returns null rather than
     * throwing.
     */
    private @Nullable E lookUpNext(boolean shouldLookup) {
        if (this.shouldLookup) {
            next = findNext();
        }
        this.shouldLookup = shouldLookup;
        return next;
    }

    public boolean hasNext() {
        return lookUpNext(false) != null;
    }

    public @Nullable E next() {
        return lookUpNext(true);
    }

    public void remove() {
        throw new NoSuchMethodError("FindNextIterator is read only.");
    }

}
