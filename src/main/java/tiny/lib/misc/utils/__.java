/*
 * Mutable holder for one reference of type E, read and written through ref, g and s; toString and
 * hashCode delegate to the held value.
 */
package tiny.lib.misc.utils;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class __<E> {
    public E ref;

    public __(E ref) {
        this.ref = ref;
    }

    public E g() {
        return ref;
    }

    public void s(E ref) {
        this.ref = ref;
    }

    @NotNull
    @Override
    public String toString() {
        return ref == null ? "null" : ref.toString();
    }

    @Override
    public int hashCode() {
        return ref == null ? super.hashCode() : ref.hashCode();
    }
}
