/*
 * Presents a block-addressed source as a sequential InputStream and can unpack its contents into a
 * file. Subclasses supply readBlock and set blockLength and dataSize. readData splits each request
 * into per-block reads, while the read methods and skip move one int cursor over the data.
 * unpackToFile peeks at two bytes, rewinds with a negative skip, and then chooses zip, gzip or
 * plain copying based on those bytes.
 */
package tiny.lib.misc.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

public abstract class AbstractLibInputStream extends InputStream {
    /**
     * Set by the subclass. readData divides by it, so it must be positive before any read.
     */
    protected int blockLength;
    protected int dataSize;
    private int currentPosition = 0;

    public int getDataSize() {
        return dataSize;
    }

    @Nullable
    public static File getTempFile(File installDir) {
        // First tries a name made of System.nanoTime digits, repeating until no file of that name
        // exists; this path does not create the file. If that throws, it falls back to
        // File.createTempFile, which does create one, and then to one fixed name.
        File file;
        try {
            do {
                String fileName = Long.toString(System.nanoTime());
                file = new File(installDir, fileName);
            } while (file.exists());
        } catch (Exception e) {
            try {
                file = File.createTempFile("lib", ".so", installDir);
            } catch (Exception e2) {
                try {
                    file = new File(installDir, "libnative_tmp.so");
                } catch (Exception e3) {
                    L.assertError("Assertion wtf");
                    file = null;
                }
            }
        }
        return file;
    }

    public boolean unpackToFile(@NotNull File tempFile) {
        FileOutputStream outStream = null;
        BufferedInputStream in = null;
        InputStream inStream = null;
        try {
            byte[] buffer = new byte[2];
            int len = read(buffer);
            // Moves the cursor back by the bytes just read, relying on skip accepting negative
            // values, so the decoder below sees the stream from its first byte.
            skip(-len);
            if (len != buffer.length) {
                throw new IOException("too small stream: " + len);
            }
            in = new BufferedInputStream(this, blockLength);
            // check magic bytes of zip and gzip streams
            inStream = null;
            if (buffer[0] == 'P' && buffer[1] == 'K') {
                ZipInputStream zip = new ZipInputStream(in);
                if (zip.getNextEntry() == null) {
                    throw new Exception("Zip stream error");
                }
                inStream = zip;
            } else if (buffer[0] == 31 && buffer[1] == -117) {
                inStream = new GZIPInputStream(in);
            } else {
                // plain data: read the buffered stream directly and close it only once
                inStream = in;
                in = null;
            }
            outStream = new FileOutputStream(tempFile);
            byte[] readBuffer = new byte[blockLength];
            while ((len = inStream.read(readBuffer)) > 0) {
                outStream.write(readBuffer, 0, len);
            }
            if (tempFile == null || !tempFile.exists()) {
                throw new Exception("File not found");
            }
            return true;
        } catch (Exception e) {
            L.e("Error unpacking ib stream", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    L.e("Error unpacking ib stream", e2);
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e3) {
                    L.e("Error unpacking ib stream", e3);
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e4) {
                    L.e("Error unpacking ib stream", e4);
                }
            }
        }
    }

    /**
     * As readData calls it: copy blockLen bytes, starting at offset bOfs inside block number
     * block, into buffer at index offs, and return how many were copied. Returning 0 ends the
     * read.
     */
    protected abstract int readBlock(int block, byte[] buffer, int bOfs, int blockLen, int offs);

    /**
     * Maps an absolute offset to a block and an offset within it, then copies block by block.
     * Example with blockLength 4, offset 6, len 5 and bOfs 0: block 1 at offset 2 gives 2 bytes
     * through readBlock(1, buffer, 2, 2, 0). Then block 2 from offset 0 gives the other 3 through
     * readBlock(2, buffer, 0, 3, 2), and the method returns 5.
     */
    protected int readData(byte[] buffer, int bOfs, int offset, int len) {
        int block = offset / blockLength;
        int ofs = offset - (block * blockLength);
        int end = bOfs + len;
        int p = bOfs;
        while (p < end) {
            block++;
            int canRead = this.blockLength - ofs > end - p ? end - p : this.blockLength - ofs;
            int res = readBlock(block - 1, buffer, ofs, canRead, p);
            if (res == 0) {
                break;
            }
            p += res;
            ofs = 0;
        }
        return p - bOfs;
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        byte[] b = new byte[1];
        return readData(b, 0, this.currentPosition++, 1) == 0 ? -1 : b[0] & 0xFF;
    }

    @Override // java.io.InputStream
    public int read(@NotNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int len = readData(buffer, byteOffset, this.currentPosition, byteCount);
        this.currentPosition += len;
        // Reports -1 only when bytes were asked for and none came back, so a zero-length request
        // still returns 0.
        return byteCount > 0 && len == 0 ? -1 : len;
    }

    @Override // java.io.InputStream
    public void mark(int readlimit) {
    }

    @Override // java.io.InputStream
    public void close() throws IOException {
        super.close();
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return 0;
    }

    @Override // java.io.InputStream
    public void reset() throws IOException {
        throw new IOException("Unsupported operation");
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    @Override // java.io.InputStream
    public long skip(long len) throws IOException {
        // Moves the cursor by any amount, negative included, with no bounds check against
        // dataSize. The sum is truncated to int.
        this.currentPosition = (int) (this.currentPosition + len);
        return len;
    }
}
