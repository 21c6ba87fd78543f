/*
 * Mutable holder for one reference of any type, with equality and hash taken from the held object
 * and a hash of 0 for null.
 */
package tiny.lib.misc.utils.refs;

import org.jetbrains.annotations.NotNull;

public class ref<E> {
    public E v;

    public ref() { this.v = null;
    }

    public ref(E v) {
        this.v = v;
    }

    public E g() {
        return v;
    }

    public void s(E v) {
        this.v = v;
    }
    @Override @NotNull
    public String toString() { return v==null ? "null" : v.toString(); }

    @Override
    public boolean equals(Object o) {
        // Two refs that both hold null are equal; otherwise the held object's equals decides.
        return (o instanceof ref && (((ref) o).v == v || v != null && v.equals(((ref) o).v)));
    }

    @Override
    public int hashCode() { return v==null ? 0 : v.hashCode(); }
}
