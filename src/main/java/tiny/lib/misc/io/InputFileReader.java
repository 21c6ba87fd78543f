/*
 * Buffered character reader over a file or stream that keeps the underlying byte stream, so
 * available can report on it and close can release every layer. The String factory decodes as
 * UTF-8 through OutputFileWriter.UTF8. The File and InputStream factories use the platform default
 * charset.
 */
package tiny.lib.misc.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public class InputFileReader extends BufferedReader {
    @Nullable
    InputStream stream;
    @Nullable
    Reader      reader;

    protected InputFileReader(@NotNull Reader reader) {
        super(reader);
        this.reader = reader;
    }

    /**
     * stream is set by every factory.
     */
    public int available() throws IOException
    {
        // Counts the bytes left in the raw stream, not characters, and leaves out whatever the
        // BufferedReader has already buffered.
        return stream.available();
    }

    @NotNull
    public static InputFileReader create(@NotNull String file) throws IOException {
        FileInputStream    stream = new FileInputStream(file);
        InputStreamReader  reader = new InputStreamReader(stream, OutputFileWriter.UTF8);
        InputFileReader    res    = new InputFileReader(reader);
        res.stream = stream;
        return res;
    }

    @NotNull
    public static InputFileReader create(@NotNull File f) throws IOException {
        FileInputStream    stream = new FileInputStream(f);
        InputStreamReader  reader = new InputStreamReader(stream);
        InputFileReader    res    = new InputFileReader(reader);
        res.stream = stream;
        return res;
    }

    @NotNull
    public static InputFileReader create(@NotNull InputStream stream) throws IOException {
        InputStreamReader  reader = new InputStreamReader(stream);
        InputFileReader    res    = new InputFileReader(reader);
        res.stream = stream;
        return res;
    }

    @Override
    public void close() {
        // Closes the buffer, then the reader, then the stream, swallowing each IOException.
        // Nulling the fields makes a second call skip the inner closes.
        try {
            super.close();
        } catch (IOException e) {}
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {}
            reader = null;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {}
            stream = null;
        }
    }

    @Nullable
    public static InputFileReader closeSafe(@Nullable InputFileReader h) {
        // Returns null whatever happens, so callers can close and clear a field in one statement,
        // r = closeSafe(r). A null argument is ignored.
        if (h != null) {
            try {
                h.close();
            } catch (Exception e) {
                L.i("failed to close reader", e);
            }
        }

        return null;
    }
}
