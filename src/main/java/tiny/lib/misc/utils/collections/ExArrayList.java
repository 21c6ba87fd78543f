package tiny.lib.misc.utils.collections;

import java.util.ArrayList;

/**
 * An ArrayList with the IExCollection methods.
 */
public class ExArrayList<E> extends ExRandomAccessWrapper<E> {

    public ExArrayList() {
        super(new ArrayList<E>());
    }
}
