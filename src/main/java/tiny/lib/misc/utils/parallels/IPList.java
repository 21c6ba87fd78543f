package tiny.lib.misc.utils.parallels;

import java.util.List;

/**
 * A List whose operations run on a pool of threads.
 */
public interface IPList<E> extends IPCollection<E>, List<E> {
}
