/*
 * Mutable int holder that is compared and hashed by its current value; it equals another IntRef or
 * an Integer holding the same number.
 */
package tiny.lib.misc.utils.refs;

import org.jetbrains.annotations.NotNull;

public class IntRef {
    public int v;

    public IntRef(int v) {
        this.v = v;
    }

    public IntRef() {
    }
    
    public int g() {
        return v;
    }

    public void s(int v) {
        this.v = v;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof IntRef) return ((IntRef) o).v == v;
        // The cast through Integer unboxes the argument, so numbers are compared rather than
        // object identity.
        if(o instanceof Integer) return v == (int)(Integer)o;
        return false; 
    }

    @Override
    public int hashCode() {
        return v;
    }

    @NotNull
    @Override
    public String toString() {
        return String.valueOf(v);
    }
}
