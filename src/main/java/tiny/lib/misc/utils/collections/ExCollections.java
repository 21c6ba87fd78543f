package tiny.lib.misc.utils.collections;

import java.util.List;
import java.util.RandomAccess;

/**
 * Factory of the extended collection wrappers.
 */
public final class ExCollections {

    private ExCollections() {
    }

    /**
     * Wraps the list itself, not a copy; a RandomAccess list keeps that marker.
     */
    public static <T> IExList<T> enhance(List<T> list) {
        return list instanceof RandomAccess ? new ExRandomAccessWrapper<T>(list) : new ExListWrapper<T>(list);
    }
}
