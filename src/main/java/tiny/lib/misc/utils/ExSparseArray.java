/*
 * Copies another array's key-value pairs into a new SparseArray.
 */
package tiny.lib.misc.utils;

import android.util.SparseArray;

import org.jetbrains.annotations.NotNull;

/**
 * SparseArray with a copy constructor.
 */
public class ExSparseArray<E> extends SparseArray<E> {

    public ExSparseArray() {
    }

    public ExSparseArray(@NotNull ExSparseArray<E> src) {
        super(src.size());
        for (int i = 0; i < src.size(); i++) {
            // Keys arrive in ascending order, so append adds each at the end.
            append(src.keyAt(i), src.valueAt(i));
        }
    }
}
