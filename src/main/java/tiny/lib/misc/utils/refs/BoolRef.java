/*
 * Mutable boolean holder that can be shared and changed by reference; its equality and hash follow
 * the current value, and the hash is 2 for true and 1 for false.
 */
package tiny.lib.misc.utils.refs;

import org.jetbrains.annotations.NotNull;

public class BoolRef {
    public boolean v;

    public BoolRef(boolean v) {
        this.v = v;
    }

    public BoolRef() {}

    public boolean g() {
        return v;
    }

    public void s(boolean v) {
        this.v = v;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof BoolRef) return ((BoolRef) o).v == v;
        // Boolean.valueOf returns the canonical TRUE or FALSE instance, so this identity check
        // matches only those, such as autoboxed values.
        if(o instanceof Boolean) return Boolean.valueOf(v) == o;
        return false;
    }

    @Override
    public int hashCode() { return v ? 2 : 1;
    }

    @NotNull
    @Override
    public String toString() { return String.valueOf(v);
    }
}
