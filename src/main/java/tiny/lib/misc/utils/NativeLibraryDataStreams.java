package tiny.lib.misc.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.io.AbstractLibInputStream;

/**
 * Describes a native library embedded as per-ABI data streams, which NativeLoader unpacks and
 * loads. Subclasses name the library and supply the stream of each ABI they hold.
 */
public abstract class NativeLibraryDataStreams {
    @NotNull
    public abstract String getName();

    /** The embedded library for this ABI, or null when there is none. */
    @Nullable
    public abstract AbstractLibInputStream getNativeStream(@NotNull NativeLoader.Arch arch);
}
