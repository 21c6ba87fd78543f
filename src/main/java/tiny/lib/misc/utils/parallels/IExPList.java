package tiny.lib.misc.utils.parallels;

import tiny.lib.misc.utils.collections.IExList;

/**
 * A parallel List that also has the IExCollection methods.
 */
public interface IExPList<E> extends IPList<E>, IExPCollection<E>, IExList<E> {
}
