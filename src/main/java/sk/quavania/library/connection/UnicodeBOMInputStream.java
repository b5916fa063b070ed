/*
 * Wraps the stream in a 4-byte pushback buffer. skipBOM reads up to four bytes and checks them
 * against the marks, longest first. It then pushes back whatever follows a mark, so later reads
 * see the rest in order. Call skipBOM before any other read; otherwise it checks bytes from the
 * middle of the stream.
 */
package sk.quavania.library.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream that can skip a leading UTF-8, UTF-16 or UTF-32 byte-order mark.
 */
public class UnicodeBOMInputStream extends InputStream {

    private static final byte[][] BOMS = {
            {0x00, 0x00, (byte) 0xFE, (byte) 0xFF},   // UTF-32 BE
            {(byte) 0xFF, (byte) 0xFE, 0x00, 0x00},   // UTF-32 LE, before UTF-16 LE that it starts with
            {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},  // UTF-8
            {(byte) 0xFE, (byte) 0xFF},               // UTF-16 BE
            {(byte) 0xFF, (byte) 0xFE}                // UTF-16 LE
    };

    private final PushbackInputStream in;

    public UnicodeBOMInputStream(InputStream in) {
        // Four is the longest mark, and so the most that skipBOM ever pushes back.
        this.in = new PushbackInputStream(in, 4);
    }

    /**
     * Skips the byte-order mark when the stream starts with one; other bytes stay to be read.
     */
    public UnicodeBOMInputStream skipBOM() throws IOException {

        byte[] head = new byte[4];
        int read = 0;
        int n;
        // read may return fewer bytes than asked, so the loop runs until four bytes or the end of
        // the stream.
        while (read < head.length && (n = in.read(head, read, head.length - read)) != -1) {
            read += n;
        }

        int bomLength = 0;
        for (byte[] bom : BOMS) {
            if (startsWith(head, read, bom)) {
                bomLength = bom.length;
                break;
            }
        }

        // Example: the 3-byte UTF-8 mark followed by "A" reads 4 bytes, finds bomLength 3 and
        // pushes back the one byte "A". With no mark, bomLength is 0 and every byte read goes
        // back.
        if (read > bomLength) {
            in.unread(head, bomLength, read - bomLength);
        }
        return this;

    }

    private static boolean startsWith(byte[] head, int length, byte[] bom) {

        // Stops a short stream from being compared against unfilled zero bytes in head.
        if (length < bom.length) {
            return false;
        }
        for (int i = 0; i < bom.length; i++) {
            if (head[i] != bom[i]) {
                return false;
            }
        }
        return true;

    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

}
