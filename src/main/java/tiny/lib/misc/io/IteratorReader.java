/*
 * Reads the strings from an Iterator as one continuous character stream, joined with no separator.
 * readNextItem advances to the next string and resets pos, and both read methods skip empty and
 * null items through it. Closing drops the iterator, so any later read throws IOException.
 */
package tiny.lib.misc.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IteratorReader extends Reader
{
    @Nullable private Iterator<String> iterator;
    @Nullable private String           line;
    private int lineLen;
    private int pos;

    public IteratorReader(Iterator<String> iter) {
        iterator = iter;
    }

    @Override
    public void close() {
        iterator = null;
    }

    private boolean isClosed() {
        return iterator == null;
    }

    private void checkNotClosed() throws IOException {
        if (isClosed()) {
            throw new IOException("IteratorReader is closed");
        }
    }

    private boolean readNextItem()
    {
        if (iterator == null) {
            return false;
        }

        pos = 0;
        if (iterator.hasNext()) {
            line    = iterator.next();
            lineLen = line != null ? line.length() : 0;
            return true;
        }

        line    = null;
        lineLen = 0;
        return false;
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            checkNotClosed();
            while (pos >= lineLen) {
                if (!readNextItem()) {
                    return -1;
                }
            }

            return line.charAt(pos++);
        }
    }

    private static void checkOffsetAndCount(int arrayLength, int offset, int count) {
        // (offset | count) < 0 catches either value being negative through the sign bit.
        // arrayLength - offset < count avoids the overflow that offset + count could hit. Example:
        // length 10, offset 8 and count 3 fail because 2 < 3.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new IndexOutOfBoundsException(String.format("Array out of bound: %d, %d, %d", arrayLength, offset, count));
        }
    }

    @Override
    public int read(@NotNull char[] buf, int offset, int count) throws IOException {
        synchronized (lock) {
            checkNotClosed();
            checkOffsetAndCount(buf.length, offset, count);
            if (count == 0) {
                return 0;
            }

            while (pos >= lineLen) {
                if (!readNextItem()) {
                    return -1;
                }
            }

            // Copies only from the current string, so a read can return fewer chars than asked.
            // With "abc" at pos 1 and count 5, end is 3 and 2 chars are returned.
            int end = pos + count > lineLen ? lineLen : pos + count;
            line.getChars(pos, end, buf, offset);
            count = end - pos;
            pos   = end;
            return count;
        }
    }

    @Override
    public boolean ready() throws IOException {
        synchronized (lock) {
            checkNotClosed();
            return true;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

}
