package com.pelmetix.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.io.InputFileReader;

/**
 * Utility class that provides some information about the environment
 */
public class EnvUtils {

    private static String apkPath = null;

    /**
     * Returns an array of external storage paths
     */
    public static File[] getExternalStorages() {
        final ArrayList<File> res = new ArrayList<File>(10);

        // first add a default external storage
        final File primary = Environment.getExternalStorageDirectory();
        if( primary != null )
            res.add(primary);

        // reading /proc/mounts to find other storages
        String line;
        InputFileReader reader;

        try {
            reader = InputFileReader.create("/proc/mounts");
            while( (line = reader.readLine()) != null ) {
                // Splits into at most 4 fields: device, mount point, fs type, and the rest. For
                // example, "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" gives
                // cols[1]="/mnt/sdcard" and cols[2]="vfat".
                final String[] cols = Pattern.compile("[ \\t]+").split(line.trim(), 4);
                if( cols.length < 3 )
                    continue; // skip short lines

                final String path = cols[1], fstype = cols[2].toLowerCase();

                // Substring match, so "vfat" and "exfat" both qualify.
                if( fstype.contains("fat") && !path.toLowerCase().contains("asec") ) {

                    final File f = new File(path);

                    // File.equals compares paths, so the primary is skipped only when the mount
                    // point string is identical.
                    if( (primary != null) && primary.equals(f) )
                        continue; // primary already added

                    res.add(f);
                }
            }
            reader.close();
        } catch (final Exception e) {
            L.e("reading mounts failed", e);
        }
        return res.toArray(new File[res.size()]);
    }

    /**
     * Get external storages with names.
     *
     * @param primaryStorageName
     *      Name of primary storage (typically used for main SD card).
     *
     * @return
     *      An array of external storages
     */
    public static ExternalStorage[] getExternalStoragesWithNames(String primaryStorageName) {
        final File[] fs = getExternalStorages();
        final ExternalStorage[] res = new ExternalStorage[fs.length];

        final File primary = Environment.getExternalStorageDirectory();

        for( int i = 0; i < res.length; i++ ) {
            final File f = fs[i];
            // Only the entry equal to the primary directory gets the caller's name. Others use
            // their last path segment. ExternalStorage also replaces a null name with the
            // directory name.
            final String name = f.equals(primary) ? primaryStorageName : f.getName();
            res[i] = new ExternalStorage(name, f);
        }

        return res;
    }

    public static class ExternalStorage {
        public final String name;
        public final File   dir;

        public ExternalStorage(String name, File dir) {
            super();

            this.name = (name == null) ? dir.getName() : name;
            this.dir = dir;
        }

    }

    /**
     * Get an external cache dir.<br/>
     *
     * If target device has none - the auxiliary one will be created, e.g. <i>/sdcard/Android/data/{pack_name}/cache</i>
     *
     * @return This method never return null, but the returned dir may not exist (user may move an SD card, for e.g.)
     */
    public static File getExternalCacheDir() {
        File ret = null;
        // Used only when AndVer.FR_plus holds. If it yields null, a path is built under the
        // external storage root, or under "/sdcard" when that root is null.
        if( AndVer.FR_plus )
            ret = ExFactory.getContext().getExternalCacheDir();

        if( ret == null ) {
            File sd = Environment.getExternalStorageDirectory();
            if( sd == null )
                sd = new File("/sdcard");
            ret = new File(sd, "Android/data/" + ExFactory.getPackageName() + "/cache");
        }

        return ret;
    }

    /**
     * Computed once and cached for the life of the process. The fallback order is package resource
     * path, then code path, then ApplicationInfo.sourceDir.
     */
    public static String getApkPath() {
        if( apkPath == null ) {
            synchronized (EnvUtils.class) {
                if( apkPath == null ) {
                    final Context c = ExFactory.getContext();
                    if( AndVer.FR_plus ) {
                        apkPath = c.getPackageResourcePath();
                        if( apkPath == null )
                            apkPath = c.getPackageCodePath();
                    }
                    if( apkPath == null )
                        apkPath = c.getApplicationInfo().sourceDir;
                }
            }
        }
        return apkPath;
    }

}
