package tiny.lib.misc.utils.parallels;

import java.util.Collection;

/**
 * A collection whose operations run on a pool of threads (the public methods of
 * ExParallelCollection); nothing calls them through this type, so it declares none.
 */
public interface IPCollection<E> extends Collection<E> {
}
