package tiny.lib.misc.utils.parallels;

import tiny.lib.misc.utils.collections.IExCollection;
import tiny.lib.misc.utils.collections.Ops;

/**
 * A parallel collection that also has the IExCollection methods.
 */
public interface IExPCollection<E> extends IPCollection<E>, IExCollection<E> {

    <S> IExPList<S> collectParallelEx(Ops.Map<E, S> op);
}
