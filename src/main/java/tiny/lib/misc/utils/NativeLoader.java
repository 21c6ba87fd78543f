/*
 * Loads native libraries and caches each outcome in static maps. A static initializer turns
 * Build.CPU_ABI into an architecture list, most specific first, and both loading paths walk that
 * list. loadLibrary(Class) takes the first matching embedded stream from a
 * NativeLibraryDataStreams implementation, unpacks it to a temporary file in the cache directory,
 * loads it with System.load and deletes the file. loadLibrary(String) instead tries
 * architecture-suffixed .so files in the app's lib directory, then System.loadLibrary names.
 */
package tiny.lib.misc.utils;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.io.AbstractLibInputStream;

public class NativeLoader {

    /**
     * @noinspection UnusedDeclaration
     */
    public enum Arch {
        /**
         * Order matters: arch2Arch returns the first constant whose name prefixes its input, so
         * armeabi-v7 must come before armeabi, and mips-r2-sf before mips-r2 and mips.
         */
        Arm64eabiV8("arm64-v8a", "a64"),
        ArmeabiV7("armeabi-v7", "a7"),
        Armeabi("armeabi", "a5"),

        Mips64("mips64", "m64"),
        MipsR2Sf("mips-r2-sf", "m2s"),
        MipsR2("mips-r2", "m2"),
        Mips("mips", "m"),
        x86_64("x86_64", "x86_64"),
        x86("x86", "x86"),
        /**
         * The empty name prefixes every string, so arch2Arch falls back to this constant for input
         * that matches no earlier name; its empty suffix stands for the unsuffixed library name.
         */
        empty("", ""),
        ;
        Arch(String name, String suffix) {
            this.name = name;
            this.suffix = suffix;
        }
        /**
         * loadLibrary(String) appends suffix after a dash, so a7 turns foo into libfoo-a7.so or
         * foo-a7.
         */
        final public String name;
        final public String suffix;
    }

    private static final boolean DEBUG = false;

    /**
     * Only true is stored, after a successful load; a failure leaves no entry, so the next call
     * retries.
     */
    @NotNull private static HashMap<Class<?>, Boolean> loadedInternalLibs = new HashMap<Class<?>, Boolean>();
    /**
     * Holds full paths from loadSafe, names from loadLibrarySafe and $$-prefixed names from
     * loadLibrary(String); false is cached as well, so a failed key is not retried.
     */
    @NotNull private static HashMap<String, Boolean> loadedExternalLibs = new HashMap<String, Boolean>();

    /**
     * Tries cpuAbis in order and returns the first non-null stream, or null when no architecture
     * matches.
     */
    @Nullable private static AbstractLibInputStream findEmbeddedLibStream(@NotNull final NativeLibraryDataStreams nativeLibraryDataStreams) {
        AbstractLibInputStream result = null;
        for (final Arch arch : cpuAbis) {
            result = nativeLibraryDataStreams.getNativeStream(arch);
            if (null != result)
                break;
        }
        return result;
    }

    @NotNull
    public static Arch arch2Arch(@Nullable final String strArch) {
        if (StrUtils.isNullOrEmpty(strArch)) {
            return Arch.Armeabi;
        }
        final String lowerArch = strArch.toLowerCase();
        // Matching is by prefix on the lower-cased input, e.g. armeabi-v7a gives ArmeabiV7.
        for (final Arch arch : Arch.values()) {
            if (lowerArch.startsWith(arch.name)) {
                return arch;
            }
        }
        throw new RuntimeException("Unsupported arch " + lowerArch);
    }

    public static void loadLibrary(@NotNull final Class<? extends NativeLibraryDataStreams> clNativeLibraryDataStreams) {

        final Boolean contains = loadedInternalLibs.get(clNativeLibraryDataStreams);
        if (contains != null && contains) {
            return;
        }

        final NativeLibraryDataStreams nativeLibraryDataStreams = ExFactory.getImplObject(clNativeLibraryDataStreams);
        if (null == nativeLibraryDataStreams) {
            throw new RuntimeException("Error loading " + clNativeLibraryDataStreams.getName());
        }

        final AbstractLibInputStream embeddedLibStream = findEmbeddedLibStream(nativeLibraryDataStreams);
        if (null == embeddedLibStream) {
            throw new RuntimeException("Can't find library " + nativeLibraryDataStreams.getName());
        }

        final File dstNonSpecialDir = ExFactory.getContext().getCacheDir();
        //noinspection ResultOfMethodCallIgnored
        dstNonSpecialDir.mkdirs();

        final File tempLibFile = AbstractLibInputStream.getTempFile(dstNonSpecialDir);

        if (null == tempLibFile) {
            throw new RuntimeException("Can't find location of library " + nativeLibraryDataStreams.getName());
        }

        try {

            if (!embeddedLibStream.unpackToFile(tempLibFile)) {
                throw new IOException("Unpack error");
            }

            System.load(tempLibFile.getAbsolutePath());

            loadedInternalLibs.put(clNativeLibraryDataStreams, true);

        } catch (Exception e) {
            // catch Exception does not cover UnsatisfiedLinkError, which is an Error, so a link
            // failure skips this block and propagates unwrapped; finally still runs.
            ExFactory.sleep(500);
            throw new RuntimeException("Can't extract " + tempLibFile.getAbsolutePath(), e);
        } finally {
            // Runs on success too, so each new process unpacks the library again.
            if (tempLibFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tempLibFile.delete();
            }
        }
    }

    public static boolean loadLibrary(String libName) {
        // The $$ key keeps the overall outcome apart from per-attempt entries in the same map: the
        // plain System.loadLibrary attempt for foo is cached under foo, the result of this method
        // under $$foo.
        final String libNameFK = "$$" + libName;
        if (loadedExternalLibs.containsKey(libNameFK)) {
            return loadedExternalLibs.get(libNameFK);
        }
        // Approach 0, look in shared libs
        {
            final File rootDir = ExFactory.getContext().getFilesDir().getParentFile(); // /data/data/tiny.app.package/
            final File libsDir = new File(rootDir, "lib"); // ./lib
            // For ArmeabiV7 this checks libfoo-a7.so, and the trailing empty entry checks
            // libfoo.so. A file that fails to link is cached false by loadSafe and the loop moves
            // on.
            for (final Arch arch : getCpuArchWithEmpty()) {
                final String suffix = StrUtils.isNullOrEmpty(arch.suffix) ? "" : "-" + arch.suffix;
                final File python = new File(libsDir, "lib" + libName + suffix + ".so");
                if (python.exists()) {
                    if (NativeLoader.loadSafe(python.getAbsolutePath())) {
                        loadedExternalLibs.put(libNameFK, true);
                        return true;
                    }
                }
            }
        }

        // Approach 1. Load default libs
        for (final Arch arch : getCpuArchWithEmpty()) {
            final String suffix = StrUtils.isNullOrEmpty(arch.suffix) ? "" : "-" + arch.suffix;
            // silent keeps each attempt quiet, leaving a single error log below; names tried
            // before return their cached result without another System.loadLibrary call.
            if (NativeLoader.loadLibrarySafe(libName + suffix, true)) {
                loadedExternalLibs.put(libNameFK, true);
                return true;
            }
        }

        L.e("loadLibrary %s failed", libName);
        loadedExternalLibs.put(libNameFK, false);
        return false;
    }

    public static boolean isLibraryLoaded(String libName) {
        // A raw key, as stored by loadSafe or loadLibrarySafe, is checked before the $$ aggregate
        // and wins when both exist; a name never tried gives false.
        if (loadedExternalLibs.containsKey(libName)) {
            return loadedExternalLibs.get(libName);
        }
        final String libNameFK = "$$" + libName;
        if (loadedExternalLibs.containsKey(libNameFK)) {
            return loadedExternalLibs.get(libNameFK);
        }
        return false;
    }

    public static boolean loadSafe(@NotNull final String fullPath) {
        // Only UnsatisfiedLinkError is caught, so other throwables propagate with nothing cached.
        if (loadedExternalLibs.containsKey(fullPath))
            return loadedExternalLibs.get(fullPath);
        try {
            System.load(fullPath);

            loadedExternalLibs.put(fullPath, true);

            return true;
        } catch (UnsatisfiedLinkError e) {
            loadedExternalLibs.put(fullPath, false);
            L.e("can't load lib %s", e, fullPath);
            return false;
        }
    }

    public static boolean loadLibrarySafe(final String libName, final boolean silent) {
        // silent only controls logging; the failure is cached either way.
        if (loadedExternalLibs.containsKey(libName))
            return loadedExternalLibs.get(libName);
        try {
            System.loadLibrary(libName);

            loadedExternalLibs.put(libName, true);

            return true;
        } catch (UnsatisfiedLinkError e) {
            loadedExternalLibs.put(libName, false);
            if (!silent) {
                L.e("can't load lib %s", e, libName);
            }
            return false;
        }
    }

    public static boolean loadLibrarySafe(final String libName) {
        return loadLibrarySafe(libName, false);
    }

    private static Arch[] cpuAbis;
    private static Arch[] cpuAbisWithEmpty;

    static {
        final ArrayList<Arch> cpus = new ArrayList<Arch>(10);
        // Each pass adds the mapped Arch once, then drops the text after the last dash:
        // armeabi-v7a adds ArmeabiV7, armeabi adds Armeabi, then the empty string ends the loop.
        // Underscores are not split, so x86_64 yields just x86_64.
        for (String androidOsBuildStr = android.os.Build.CPU_ABI;;) { // armeabi-v7a-a1b2c3d -> armeabi-v7a
            final NativeLoader.Arch arch = NativeLoader.arch2Arch(androidOsBuildStr);
            if (!cpus.contains(arch)) {
                cpus.add(arch);
            }
            int pos = androidOsBuildStr.lastIndexOf('-');
            if (pos < 0) {
                androidOsBuildStr = "";
            } else {
                androidOsBuildStr = androidOsBuildStr.substring(0, pos);
            }
            if (androidOsBuildStr.length() <= 0) {
                // cpuAbis is copied before Arch.empty is appended, so only cpuAbisWithEmpty ends
                // with it.
                cpuAbis = cpus.toArray(new Arch[cpus.size()]);
                cpus.add(Arch.empty);
                cpuAbisWithEmpty = cpus.toArray(new Arch[cpus.size()]);
                break;
            }
        }
    }

    public static Arch[] getCpuArch() {
        return cpuAbis;
    }

    public static Arch[] getCpuArchWithEmpty() {
        return cpuAbisWithEmpty;
    }

}
