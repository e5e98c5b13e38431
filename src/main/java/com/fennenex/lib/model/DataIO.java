package com.fennenex.lib.model;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data input / output-stream operations.
 */
public final class DataIO {

    /**
     * Reads an integer from the given input stream.
     * 
     * @param in The input stream.
     * @return the integer.
     * @throws IOException if an I/O error occurs.
     */
    public static int readInt(InputStream in) throws IOException {
        // Little-endian: bytes 0x10,0x00,0x00,0x00 give 16. End of stream is not detected; each -1
        // becomes 0xFF.
        int a = in.read() & 0xFF;
        a |= (in.read() & 0xFF) << 8;
        a |= (in.read() & 0xFF) << 16;
        a |= (in.read() & 0xFF) << 24;
        return a;
    }

    /**
     * Writes a float to the given output stream.
     * 
     * @param out The output stream.
     * @param a The float to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeFloat(OutputStream out, float a) throws IOException {
        // Stored as raw IEEE 754 bits, so NaN and signed zero round-trip through
        // Float.intBitsToFloat.
        writeInt(out, Float.floatToIntBits(a));
    }

    /**
     * Writes an integer to the given output stream.
     * 
     * @param out The output stream.
     * @param a The integer to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeInt(OutputStream out, int a) throws IOException {
        out.write((byte) a);
        out.write((byte) (a >> 8));
        out.write((byte) (a >> 16));
        out.write((byte) (a >> 24));
    }

    /**
     * Writes a string to the given output stream.
     * 
     * @param out The output stream.
     * @param s The string to write.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeString(OutputStream out, String s) throws IOException {
        // Null and the empty string both encode as length 0 and both read back as an empty string.
        if (s == null) {
            writeInt(out, 0);
        } else {
            // Uses the platform default charset, so text beyond ASCII may not read back equally on
            // another platform.
            byte[] b = s.getBytes();
            int n = b.length;
            writeInt(out, n);
            out.write(b);
        }
    }

    /**
     * Reads a string from the given input stream.
     * 
     * @param in The input stream.
     * @return the string.
     * @throws IOException if an I/O error occurs.
     */
    public static String readString(InputStream in) throws IOException {
        int n = readInt(in);
        if (n == 0) {
            n = 0;
        }
        // A negative length is rejected here before any buffer is allocated.
        if (n < 0) {
            throw new IOException("Invalid string length: " + n);
        }
        byte[] a = readBytes(in, n);
        return new String(a, 0, n);
    }

    /**
     * Reads exactly <code>n</code> bytes from the given input stream.
     * 
     * @param in The input stream.
     * @param n The number of bytes to read.
     * @return the bytes read.
     * @throws IOException if an I/O error occurs or the stream ends early.
     */
    private static byte[] readBytes(InputStream in, int n) throws IOException {
        // Reading in chunks of at most 8192 bytes means a large declared length only allocates as
        // bytes actually arrive; a short stream ends with EOFException.
        int chunkSize = Math.min(n, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = n;
        // InputStream.read may return fewer bytes than asked, so the loop runs until exactly n
        // bytes are taken.
        while (remaining > 0) {
            int k = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (k < 0) {
                throw new EOFException();
            }
            buf.write(chunk, 0, k);
            remaining -= k;
        }
        return buf.toByteArray();
    }
}
