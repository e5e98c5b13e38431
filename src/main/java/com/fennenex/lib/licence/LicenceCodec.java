/*
 * Converts between 60-bit values and 12-character licence codes written as four groups of three
 * joined by dashes. encodeKey splits the low 60 bits into twelve 5-bit groups and writes one
 * character from a 32-character alphabet for each. decodeLicence strips the dashes, maps four
 * left-out characters through normalise, and turns each character back into five bit characters.
 * It then packs those bits into a long the same way parseBits(char[]) does.
 */
package com.fennenex.lib.licence;

public final class LicenceCodec {
    /**
     * Reads the first 60 entries, most significant first, and any character other than '1' counts
     * as 0. For example, 59 '0' then a '1' gives 1. An array shorter than 60 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static long parseBits(char[] bits) {
        long result = 0;
        for (int i = 0; i < 60; i++) {
            result <<= 1;
            if (bits[i] == '1') {
                result |= 1;
            }
        }
        return result;
    }

    /**
     * The low 60 bits of a value, the bits a licence code carries: the same as
     * decodeLicence(encodeKey(bits)).
     */
    public static long parseBits(long bits) {
        // Clears the top four bits, so a negative input such as -1 becomes 2^60 - 1.
        return bits & 0x0FFFFFFFFFFFFFFFL;
    }

    // Encodes 5 bits per character, filling from the end, with a '-' after every group of three
    public static String encodeKey(long originalKey) {
        // Holds twelve code characters plus three dashes. The loop fills it from index 14 down, so
        // the least significant five bits land in the last character.
        char[] config = new char[15];
        long key = originalKey;
        // Each pass takes the next five bits, lowest first, as code = bit0 + 2*bit1 + 4*bit2 +
        // 8*bit3 + 16*bit4. For example, low bits 10011 give code 19 and the character 'M'.
        for (int pos = 14; pos >= 0; pos--) {
            int code = (key & 1) == 1 ? 1 : 0;
            // The unsigned shift keeps a negative key's sign bit from refilling the top. Twelve
            // groups read only the low 60 bits, so the top four are ignored.
            key >>>= 1;
            if ((key & 1) == 1) {
                code |= 2;
            }
            key >>>= 1;
            if ((key & 1) == 1) {
                code |= 4;
            }
            key >>>= 1;
            if ((key & 1) == 1) {
                code |= 8;
            }
            key >>>= 1;
            if ((key & 1) == 1) {
                code |= 16;
            }
            key >>>= 1;
            char c;
            // The alphabet leaves out '0', '8', 'B' and 'O'. This switch must stay the exact
            // inverse of the table in decodeLicence, or codes will no longer round-trip.
            switch (code) {
                case 0:
                    c = '1';
                    break;
                case 1:
                    c = '2';
                    break;
                case 2:
                    c = '3';
                    break;
                case 3:
                    c = '4';
                    break;
                case 4:
                    c = '5';
                    break;
                case 5:
                    c = '6';
                    break;
                case 6:
                    c = '7';
                    break;
                case 7:
                    c = '9';
                    break;
                case 8:
                    c = 'A';
                    break;
                case 9:
                    c = 'C';
                    break;
                case 10:
                    c = 'D';
                    break;
                case 11:
                    c = 'E';
                    break;
                case 12:
                    c = 'F';
                    break;
                case 13:
                    c = 'G';
                    break;
                case 14:
                    c = 'H';
                    break;
                case 15:
                    c = 'I';
                    break;
                case 16:
                    c = 'J';
                    break;
                case 17:
                    c = 'K';
                    break;
                case 18:
                    c = 'L';
                    break;
                case 19:
                    c = 'M';
                    break;
                case 20:
                    c = 'N';
                    break;
                case 21:
                    c = 'P';
                    break;
                case 22:
                    c = 'Q';
                    break;
                case 23:
                    c = 'R';
                    break;
                case 24:
                    c = 'S';
                    break;
                case 25:
                    c = 'T';
                    break;
                case 26:
                    c = 'U';
                    break;
                case 27:
                    c = 'V';
                    break;
                case 28:
                    c = 'W';
                    break;
                case 29:
                    c = 'X';
                    break;
                case 30:
                    c = 'Y';
                    break;
                // code never exceeds 31, so this branch handles 31 only.
                default:
                    c = 'Z';
                    break;
            }
            config[pos] = c;
            // After the characters at 12, 8 and 4, the index steps back once more to write a dash
            // at 11, 7 or 3. This gives XXX-XXX-XXX-XXX, and the loop's own decrement then moves
            // on to the next character slot.
            if (pos == 4 || pos == 8 || pos == 12) {
                pos--;
                config[pos] = '-';
            }
        }
        return new String(config);
    }

    /**
     * Works on a copy of the string's characters and rewrites only the first 12. It maps the four
     * characters missing from the alphabet to the ones decoded in their place: '0' to 'G', '8' to
     * 'K', 'O' to 'N' and 'B' to 'R'. Input shorter than 12 throws ArrayIndexOutOfBoundsException.
     */
    public static char[] normalise(String eanStr) {
        char[] chars = eanStr.toCharArray();
        for (int i = 0; i < 12; i++) {
            if (chars[i] == '0') {
                chars[i] = 'G';
            } else if (chars[i] == '8') {
                chars[i] = 'K';
            } else if (chars[i] == 'O') {
                chars[i] = 'N';
            } else if (chars[i] == 'B') {
                chars[i] = 'R';
            }
        }
        return chars;
    }

    public static long decodeLicence(String licence) throws LicenceException {
        try {
            int j;
            // Removes every '-' wherever it appears, not only at the group positions, and keeps
            // the rest in order. j2 ends as the count kept.
            char[] newLic = new char[licence.length()];
            int j2 = 0;
            int i = 0;
            while (i < licence.length()) {
                if (licence.charAt(i) != '-') {
                    j = j2 + 1;
                    newLic[j2] = licence.charAt(i);
                } else {
                    j = j2;
                }
                i++;
                j2 = j;
            }
            licence = new String(newLic, 0, j2);
            // Runs after dash removal, so the 12 characters it maps are the 12 code characters.
            newLic = normalise(licence);
            char[] bits = new char[60];
            int j3 = 0;
            // Each character adds five bits, most significant first, starting at j3. Exactly 12
            // characters fill the 60 slots; a 13th overflows the array and throws, while fewer
            // already failed in normalise.
            for (i = 0; i < licence.length(); i++) {
                char[] sa;
                switch (newLic[i]) {
                    case '1':
                        sa = new char[]{'0', '0', '0', '0', '0'};
                        break;
                    case '2':
                        sa = new char[]{'0', '0', '0', '0', '1'};
                        break;
                    case '3':
                        sa = new char[]{'0', '0', '0', '1', '0'};
                        break;
                    case '4':
                        sa = new char[]{'0', '0', '0', '1', '1'};
                        break;
                    case '5':
                        sa = new char[]{'0', '0', '1', '0', '0'};
                        break;
                    case '6':
                        sa = new char[]{'0', '0', '1', '0', '1'};
                        break;
                    case '7':
                        sa = new char[]{'0', '0', '1', '1', '0'};
                        break;
                    case '9':
                        sa = new char[]{'0', '0', '1', '1', '1'};
                        break;
                    case 'A':
                        sa = new char[]{'0', '1', '0', '0', '0'};
                        break;
                    case 'C':
                        sa = new char[]{'0', '1', '0', '0', '1'};
                        break;
                    case 'D':
                        sa = new char[]{'0', '1', '0', '1', '0'};
                        break;
                    case 'E':
                        sa = new char[]{'0', '1', '0', '1', '1'};
                        break;
                    case 'F':
                        sa = new char[]{'0', '1', '1', '0', '0'};
                        break;
                    case 'G':
                        sa = new char[]{'0', '1', '1', '0', '1'};
                        break;
                    case 'H':
                        sa = new char[]{'0', '1', '1', '1', '0'};
                        break;
                    case 'I':
                        sa = new char[]{'0', '1', '1', '1', '1'};
                        break;
                    case 'J':
                        sa = new char[]{'1', '0', '0', '0', '0'};
                        break;
                    case 'K':
                        sa = new char[]{'1', '0', '0', '0', '1'};
                        break;
                    case 'L':
                        sa = new char[]{'1', '0', '0', '1', '0'};
                        break;
                    case 'M':
                        sa = new char[]{'1', '0', '0', '1', '1'};
                        break;
                    case 'N':
                        sa = new char[]{'1', '0', '1', '0', '0'};
                        break;
                    case 'P':
                        sa = new char[]{'1', '0', '1', '0', '1'};
                        break;
                    case 'Q':
                        sa = new char[]{'1', '0', '1', '1', '0'};
                        break;
                    case 'R':
                        sa = new char[]{'1', '0', '1', '1', '1'};
                        break;
                    case 'S':
                        sa = new char[]{'1', '1', '0', '0', '0'};
                        break;
                    case 'T':
                        sa = new char[]{'1', '1', '0', '0', '1'};
                        break;
                    case 'U':
                        sa = new char[]{'1', '1', '0', '1', '0'};
                        break;
                    case 'V':
                        sa = new char[]{'1', '1', '0', '1', '1'};
                        break;
                    case 'W':
                        sa = new char[]{'1', '1', '1', '0', '0'};
                        break;
                    case 'X':
                        sa = new char[]{'1', '1', '1', '0', '1'};
                        break;
                    case 'Y':
                        sa = new char[]{'1', '1', '1', '1', '0'};
                        break;
                    case 'Z':
                        sa = new char[]{'1', '1', '1', '1', '1'};
                        break;
                    // Lower-case letters and anything else outside the alphabet end up here.
                    default:
                        throw new LicenceException("Invalid character!");
                }
                // j2 and j3 leapfrog, each write advancing by one, so after the five writes j3
                // sits five past where this character started.
                j2 = j3 + 1;
                bits[j3] = sa[0];
                j3 = j2 + 1;
                bits[j2] = sa[1];
                j2 = j3 + 1;
                bits[j3] = sa[2];
                j3 = j2 + 1;
                bits[j2] = sa[3];
                j2 = j3 + 1;
                bits[j3] = sa[4];
                j3 = j2;
            }
            // Same packing as parseBits(char[]). For example, "111-111-111-112" gives eleven
            // groups of 00000 then 00001, which decodes to 1, the same value that encodeKey(1)
            // encodes.
            long result = 0;
            for (int k = 0; k < 60; k++) {
                result <<= 1;
                if (bits[k] == '1') {
                    result |= 1;
                }
            }
            return result;
        } catch (Exception ex) {
            throw new LicenceException(ex.getMessage() + "\r\n" + "Invalid licence number!");
        }
    }
}
