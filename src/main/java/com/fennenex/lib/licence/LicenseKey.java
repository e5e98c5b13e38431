package com.fennenex.lib.licence;

import android.content.Context;

import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.FormatUtils;

/**
 * Class with functions for generating and checking licence numbers.
 */
public final class LicenseKey {

    /**
     * Characters for hex code.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Generates a license key (11 characters separated by hyphens plus a check
     * digit) from a daycode as string.
     *
     * @param aDayCode
     *            Daycode.
     *
     * @return Generated license key.
     */
    private static String generateKey(final String aDayCode) {
        // Single-element arrays so appendDigit can update the digit and letter counts in place.
        int[] digits = { 0 };
        int[] letters = { 0 };
        long hcode = LicenseKey.weightedSum(aDayCode);
        String[] number = new String[1];
        // convert long to hex string
        char[] charBuffer = new char[64];
        // Hex conversion fills the buffer from the end, lowest nibble first, and stops once the
        // rest is zero, so there are no leading zeros; e.g. 0x1A3 gives "1A3" and 0 gives "0".
        int name = charBuffer.length;
        while (name-- > 0)
        {
            charBuffer[name]
                    = LicenseKey.HEX_DIGITS[(int) (hcode & 0xF)];
            hcode = hcode >>> 4;
            if (hcode == 0)
            {
                break;
            }
        }
        number[0] = new String(charBuffer, name, 64 - name);
        // Only strings of 13 or more characters are cut to 11 here; the formatting below reads
        // only the first 11 characters anyway.
        if (number[0].length() - 1 >= 12)
        {
            // at most 11 characters
            number[0] = number[0].substring(0, 11);
        }
        // Characters that parse as a decimal digit count as digits; the hex letters A-F count as
        // letters.
        for (int i = 0; i < number[0].length(); i++)
        {
            try
            {
                Integer.parseInt(
                        String.valueOf(number[0].charAt(i)));
                digits[0]++;
            }
            catch (Exception ex)
            {
                letters[0]++;
            }
        }

        // Short codes get one character inserted at the front and one just before the last
        // character.
        if (number[0].length() < 9)
        {
            LicenseKey.appendDigit(number, 1, digits, letters);
            LicenseKey.appendDigit(number, number[0].length(), digits, letters);
        }

        int n = number[0].length() - 1;

        // Pads to 11 characters, inserting at index n, which moves back by 2 and wraps by the
        // current length when it goes negative.
        while (number[0].length() < 11)
        {
            LicenseKey.appendDigit(number, n + 1, digits, letters);
            n -= 2;
            if (n < 0)
            {
                n += number[0].length();
            }

        }
        String plain = number[0];
        // Gives the form "XXX-XXX-XXX-XX" (14 characters); the check digit makes 15, the length
        // checkLicense requires.
        number[0] = plain.substring(0, 3) + "-" + plain.substring(3, 6) + "-"
                + plain.substring(6, 9) + "-" + plain.substring(9, 11);
        // append check digit
        return number[0] + LicenseKey.mod9Checksum(number[0]);
    }

    /**
     * Computes the licence number from an mod pow encoded input value.
     *
     * @param aValue
     *            Input value
     * @param aAbo
     *            If true, bit 32 is set 1, else 0
     * @return Licence number string
     * @throws LicenceException
     *             on error decoding or encoding of licence keys.
     */
    private static String computeCode(final String aValue, final boolean aAbo)
            throws LicenceException {
        // The licence string goes through decode, modPow, the optional bit 32, decrypt, encode and
        // normalise, so it can be compared as a string with the form derived from the key.
        long tmp = LicenceCodec.decodeLicence(aValue);
        ModPowCipher cypher = new ModPowCipher();
        tmp = cypher.modPow(tmp);
        if (aAbo)
        {
            tmp |= (1L << 32);
        }
        KeyDecrypter keyDecrypter = new KeyDecrypter();
        tmp = keyDecrypter.decrypt(tmp, -6066929601824707635L);
        final String key = LicenceCodec.encodeKey(tmp);
        final String value = new String(LicenceCodec.normalise(key));
        return value;
    }

    /**
     * Inserts a digit or a letter into the D code at the given position.
     * 
     * @param aDcode
     *            The D code
     * @param aPos
     *            Position of the insertion
     * @param aDigits
     *            Digits of D code
     * @param aLetters
     *            Letters of D code
     */
    private static void appendDigit(final String[] aDcode, final int aPos,
                                   final int[] aDigits,
                                   final int[] aLetters) {
        // Inserts whichever kind is scarcer: a digit when digits < letters, otherwise a letter.
        // The insertion is at index aPos-1.
        if (aDigits[0] < aLetters[0])
        {
            // Inserts the last decimal digit of aPos * letters; e.g. aPos 1 and 3 letters gives
            // '3'.
            final int n = aPos * aLetters[0];
            String addChar = FormatUtils.lastChar(String
                    .valueOf(n));
            aDcode[0] = FormatUtils.prefix(aDcode[0], aPos-1) + addChar
                    + FormatUtils.substringFrom(aDcode[0], aPos-1);
            aDigits[0]++;
        }
        else
        {
            final int n = aPos * aLetters[0];
            // The letter is 'Z' - n % 9, so it lies in 'R'..'Z'; e.g. n = 3 gives 'W'.
            aDcode[0] = FormatUtils.prefix(aDcode[0], aPos-1)
                    + (char) ('Z' - n % 9) + FormatUtils.substringFrom(aDcode[0], aPos-1);
            aLetters[0]++;
        }
    }

    /**
     * Checks both licence numbers in Settings for validity.
     * 
     * @param aContext
     *            Application context object.
     * @return True, if the numbers are valid
     * @throws LicenceException
     *             on error decoding or encoding of licence keys.
     */
    public static boolean validateStored(final Context aContext)
            throws LicenceException {
        // The stored transaction number serves as the control code.
        return LicenseKey.checkLicense(
               SettingsStore.getInstance(aContext).getSerialNumber(),
               SettingsStore.getInstance(aContext).getTransactionNumber(),
               SettingsStore.getInstance(aContext).getLicenseNumber());
    }

    /**
     * Checks both licence numbers for validity.
     * 
     * @param aSerialNumber
     *            Appholder serial number
     *            (10 ASCII characters)
     * @param aControlCode
     *            Control code (10 ASCII characters)
     * @param aLicenceCode
     *            Licence code (formatted with hyphen ...)
     * @return True, if the numbers are valid
     * @throws LicenceException
     *             on error decoding or encoding of licence keys.
     */
    public static boolean
            validate(final String aSerialNumber, final String aControlCode,
                     final String aLicenceCode) throws LicenceException {
        return LicenseKey.checkLicense(aSerialNumber, aControlCode, aLicenceCode);
    }

    /**
     * Computes a long value by iterating over the characters of the source and
     * adding each character, XOR-masked if the source starts with 'X' and
     * weighted with the cube of its position, to the long value.
     *
     * @param aSource
     *            Character sequence.
     * @return Long value
     */
    private static long weightedSum(final String aSource) {
        final int length = aSource.length();
        long total = 0;
        int fix = 0;
        try
        {
            // An empty source makes charAt throw; fix stays 0, the loop does not run and the sum
            // is 0.
            if (aSource.charAt(0) == 'X')
            {
                // A source starting with 'X' has every character XOR-ed with 77 before weighting.
                fix = 77;
            }
            else
            {
                fix = 0;
            }

        }
        catch (Exception ex)
        {
        }

        for (int i = 0; i < length; i++)
        {
            // Odd indexes are weighted by the cube of their distance from the end, even indexes by
            // the cube of their 1-based position; e.g. "AB" gives 1*65 + 1*66 = 131.
            if ((i + 1) % 2 == 0)
            {
                total += (length - i) * (length - i) * (length - i)
                        * ((short) aSource.charAt(i) ^ (short) fix) % Integer.MAX_VALUE
                        % Integer.MAX_VALUE;
            }
            else
            {
                total += (i + 1) * (i + 1) * (i + 1)
                        * ((short) aSource.charAt(i) ^ (short) fix) % Integer.MAX_VALUE
                        % Integer.MAX_VALUE;
            }
        }
        return total;

    }

    /**
     * Checks both license numbers for validity.
     * 
     * @param aSerialNumber
     *            Serial number
     * @param aControlCode
     *            Control code
     * @param aLicenseCode
     *            License code
     * @return If the numbers are valid
     * @throws LicenceException
     *             on error decoding or encrypting of license keys.
     */
    private static boolean checkLicense(final String aSerialNumber,
                                       final String aControlCode,
                                       final String aLicenseCode) throws LicenceException {
        boolean result = false;
        // Requires a 10-character serial, a 10-character control code starting with 'M', and a
        // 15-character licence code.
        if (aControlCode.length() == 10
                && aSerialNumber.length() == 10
                && aLicenseCode.length() == 15 && aControlCode.charAt(0) == 'M')
        {
            LicenceCodec codec = new LicenceCodec();
            String dCode = null;
            // The control code's last character, less '0' (48), must equal the mod-9 checksum of
            // its first nine characters. Only then is dCode generated.
            if (aControlCode.length() == 10
                    && aLicenseCode.length() == 15
                    && aControlCode.charAt(aControlCode.length() - 1)
                            - 48 == LicenseKey.mod9Checksum(FormatUtils.prefix(aControlCode,
                                    aControlCode.length() - 1)))
            {
                // The key is derived from the 20-character serial plus control code, so the
                // serial's first character decides the XOR mask.
                dCode = LicenseKey.generateKey(aSerialNumber + aControlCode);
            }
            String lcCode = LicenseKey.computeCode(aLicenseCode, false);
            // dCode passes through the same decode, encode and normalise steps, so only the key
            // values are compared.
            String ldCode = new String(codec.normalise(LicenceCodec.encodeKey(LicenceCodec.decodeLicence(dCode))));
            if (ldCode.equals(lcCode))
            {
                result = true;
            }
            // Check if it is an Abo
            else if (ldCode.equals(LicenseKey.computeCode(aLicenseCode, true)))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Computes mod 9 checksum over string.
     * 
     * @param aValue
     *            The string to compute the checksum for
     * @return The checksum
     */
    private static int mod9Checksum(final String aValue) {
        long hcode = 0;
        for (int i = 0; i < aValue.length(); i++)
        {
            // Weights run from length+1 down to 2; e.g. "AB" gives 3*65 + 2*66 = 327 and 327 % 9 =
            // 3.
            hcode += (aValue.length() - i + 1) * (short) aValue.charAt(i);
        }
        return (int) hcode % 9;
    }

}
