package com.pelmetix.lib.utils;

import java.io.File;

import tiny.lib.misc.utils.StrUtils;
import tiny.lib.misc.utils.__;

/**
 * Stores a snapshot of some file/directory attributes
 *
 */
public class FileInfo {

    public final long lastModified;
    public final long length;

    private final String path;

    public static final String ASSETS_PREFIX = "assets://";

    public static final String FILE_PREFIX = "file://";

    public static final String PACK_PREFIX = "pack://";

    /**
     * Just an alias for {@link #cleanPrefix(String path, __ type)}
     */
    public static String cleanPrefix(String path) {
        return cleanPrefix(path, null);
    }

    public static enum Type {
        Unknown, Assets, File
    }

    /**
     * Remove the prefix from resource path;
     * <br/>
     * and store path type in typeHolder
     */
    public static String cleanPrefix(String path, __<Type> typeHolder) {
        if( path == null )
            return null;

        if( path.startsWith(FILE_PREFIX) ) {
            path = path.substring(FILE_PREFIX.length());
            if( typeHolder != null )
                typeHolder.s(Type.File);
        } else if( path.startsWith(ASSETS_PREFIX) ) {
            path = path.substring(ASSETS_PREFIX.length());
            if( typeHolder != null )
                typeHolder.s(Type.Assets);
        } else if( typeHolder != null )
            typeHolder.s(Type.Unknown);

        return path;
    }

    /**
     * @param path
     *      May be one of the following: <br/>
     *      {@value #ASSETS_PREFIX}<i>name</i>, <br/>
     *      {@value #FILE_PREFIX}<i>path</i> or just <i>path</i> (i.e. no prefix) <br/>
     *      {@value #PACK_PREFIX}<i>path</i>
     */
    public FileInfo(String path) {
        super();

        // Null and assets paths are not on the filesystem, so both record 0 for time and length.
        if( (path == null) || path.startsWith(ASSETS_PREFIX) ) {
            this.lastModified = 0;
            this.length = 0;
        } else {

            if( path.startsWith(FILE_PREFIX) )
                path = path.substring(FILE_PREFIX.length());
            String fn = path;
            if( path.startsWith(PACK_PREFIX) ) {
                final int qmIdx = path.lastIndexOf('?');
                final int end = (qmIdx < 0) ? path.length() : qmIdx;
                // remove pack:// prefix and query part (...?...)
                fn = path.substring(PACK_PREFIX.length(), end);
            }

            final File f = new File(fn);
            this.lastModified = f.lastModified();
            this.length = f.length();
        }
        this.path = path;
    }

    /**
     * See {@link #FileInfo(String)}
     */
    public FileInfo(File file) {
        this((file == null) ? null : file.getAbsolutePath());
    }

    @Override
    public boolean equals(Object o) {
        if( o == this )
            return true;
        if( o == null )
            return false;

        if( o instanceof FileInfo )
            return equals(((FileInfo) o));

        // For a non-FileInfo this is identity, which is already ruled out above, so the result is
        // false.
        return super.equals(o);
    }

    public boolean equals(FileInfo o) {
        return (o != null) && (o.length == length) && (o.lastModified == lastModified) && StrUtils.equals(o.path, path);
    }

}
