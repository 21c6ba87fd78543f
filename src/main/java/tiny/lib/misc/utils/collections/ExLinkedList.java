package tiny.lib.misc.utils.collections;

import java.util.LinkedList;

/**
 * A LinkedList with the IExCollection methods.
 */
public class ExLinkedList<E> extends ExListWrapper<E> {

    public ExLinkedList() {
        super(new LinkedList<E>());
    }
}
