package tiny.lib.misc.utils.collections;

import java.util.List;

/**
 * A List with the extended collection methods of IExCollection.
 */
public interface IExList<E> extends IExCollection<E>, List<E> {
}
