package com.fennenex.lib.model;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * Generates the keys of new records: a random UUID as unpadded URL-safe Base64, which is exactly
 * 22 ASCII characters (Record.write writes the key without a length field).
 */
public final class KeyGenerator {

    private KeyGenerator() {
    }

    /**
     * Returns a new 22-character key.
     * 
     * @return the key.
     */
    public static String generate() {
        UUID uuid = UUID.randomUUID();
        // ByteBuffer is big-endian by default, so the most significant bits come first in the 16
        // bytes.
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        // 128 bits at 6 bits per character need ceil(128 / 6) = 22 characters. Padding would add
        // "==", giving 24. URL-safe Base64 uses '-' and '_' in place of '+' and '/'.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }
}
