package com.fennenex.lib;

import java.util.Arrays;
import java.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding), handing on to the JDK's codec.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    /**
     * The bytes as Base64 text.
     */
    public static String encode(byte[] bytes) {
        // Standard alphabet with '+', '/' and '=' padding, unlike the URL-safe encoding
        // FormatUtils uses for sync.
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes the first length bytes of the Base64 text in data; line breaks and other
     * characters outside the alphabet are skipped.
     */
    public static byte[] decodeBytes(byte[] data, int length) {
        // Only data[0..length) is decoded; a length past the end pads with zero bytes, which the
        // MIME decoder skips like other non-alphabet characters. A negative length throws.
        return Base64.getMimeDecoder().decode(Arrays.copyOf(data, length));
    }
}
