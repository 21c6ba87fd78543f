/*
 * Base for stream descriptors whose native library name is fixed as "tinymisc".
 */
package tiny.lib.misc.utils;

import org.jetbrains.annotations.NotNull;

public abstract class TinyMiscNativeStreamsDescr extends NativeLibraryDataStreams {
    @Override
    @NotNull
    public final String getName() {
        return "tinymisc";
    }
}
