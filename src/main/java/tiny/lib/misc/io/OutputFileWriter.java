/*
 * Buffered character writer that keeps its underlying layers so close can release them, plus the
 * shared UTF8 charset that InputFileReader also uses. The String factory writes UTF-8 to a new
 * file. The OutputStream factory uses the platform default charset and does not record the stream.
 */
package tiny.lib.misc.io;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public class OutputFileWriter extends BufferedWriter {
    @Nullable
    OutputStream stream;
    @Nullable
    Writer       writer;
    static public final Charset UTF8;

    static {
        // Falls back to the default charset if the lookup fails, so UTF8 is set either way but may
        // not be UTF-8.
        Charset utf8;
        try {
            utf8 = Charset.forName("utf8");
        } catch (UnsupportedCharsetException e1) {
            L.i("Can't find UTF8 charset");
            utf8 = Charset.defaultCharset();
        }
        UTF8 = utf8;
    }

    protected OutputFileWriter(@NotNull Writer writer) {
        super(writer);
        this.writer = writer;
    }

    @NotNull
    public static OutputFileWriter create(@NotNull String file) throws IOException {
        FileOutputStream    stream = new FileOutputStream(file);
        OutputStreamWriter  writer = new OutputStreamWriter(stream, UTF8);
        OutputFileWriter    res    = new OutputFileWriter(writer);
        res.stream = stream;
        return res;
    }

    @NotNull
    public static OutputFileWriter create(@NotNull OutputStream stream) throws IOException {
        OutputStreamWriter  writer = new OutputStreamWriter(stream);
        return new OutputFileWriter(writer);
    }

    @Override
    public void close() {
        // A failure in super.close, which flushes the buffer, is held until the writer and stream
        // have been closed. It is then rethrown as RuntimeException, so lost buffered data still
        // surfaces after the resources are released.
        IOException flushError = null;
        try {
            super.close();
        } catch (IOException e) {
            flushError = e;
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {}
            writer = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {}
            stream = null;
        }
        if (flushError != null) {
            throw new RuntimeException(flushError);
        }
    }

    @Nullable
    public static OutputFileWriter closeSafe(@Nullable OutputFileWriter h) {
        // Returns null for close-and-clear use. It also catches and logs the RuntimeException that
        // close throws when the flush fails.
        if (h != null) {
            try {
                h.close();
            } catch (Exception e) {
                L.i("failed to close writer", e);
            }
        }

        return null;
    }
}
