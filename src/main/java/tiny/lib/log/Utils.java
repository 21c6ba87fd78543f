/*
 * Locates the app's private data directory, reading the current process name from
 * /proc/self/cmdline when no Context is available.
 */
package tiny.lib.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.jetbrains.annotations.Nullable;

public final class Utils {
    public static File getHomeDirectory(@Nullable Context ctx) {
        File dir = null;
        if(ctx != null) {
            // With a context, the parent of the cache directory is used, otherwise
            // /data/data/<process name>; either way null is returned unless it exists as a
            // directory.
            dir = ctx.getCacheDir().getParentFile();
        } else {
            String appName = getCmdline();
            if(appName != null && appName.length() > 0)
                dir = new File("/data/data", appName);
        }

        if(dir == null)
            return null;

        try {
            if(dir.exists() && dir.isDirectory())
                return dir;
        } catch(SecurityException ex) {
        	// Do nothing
        }
        return null;
    }

    public static String getCmdline() {
        FileInputStream is = null;
        try {
            is = new FileInputStream("/proc/self/cmdline");
            final byte[] buffer = new byte[1024];
            int read = is.read(buffer);
            // Stops at the first byte not above space, ending the name at the NUL that separates
            // arguments; Java bytes are signed, so bytes of 0x80 and up also end it. An empty file
            // (a read of -1) or an IOException yields null.
            for(int i = 0; i < read; ++i)
                if(buffer[i] <= ' ') {
                    read = i;
                    break;
                }

            if(read > 0)
                return EncodingUtils.getAsciiString(buffer, 0, read);
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(is != null)
                    is.close();
            } catch (Throwable tt) {
            }
        }
        return null;
    }
}
