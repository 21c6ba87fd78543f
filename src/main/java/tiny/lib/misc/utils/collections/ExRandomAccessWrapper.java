/*
 * Marks a wrapped list as RandomAccess and leaves every operation to ExListWrapper.
 */
package tiny.lib.misc.utils.collections;

import java.util.List;
import java.util.RandomAccess;

class ExRandomAccessWrapper<E> extends ExListWrapper<E> implements RandomAccess {

    protected ExRandomAccessWrapper(List<E> list) {
        super(list);
    }

}
