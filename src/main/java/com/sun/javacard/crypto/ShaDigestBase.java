package com.sun.javacard.crypto;

import javacard.security.CryptoException;
import javacard.security.InitializedMessageDigest;

/**
 * Helper class for SHA MessageDigests.
 *
 */
public abstract class ShaDigestBase extends InitializedMessageDigest {

    private byte algorithm;

    public ShaDigestBase(byte algorithm) {
        this.algorithm = algorithm;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    /**
     * addToByteCount Adds value to positive number represented by array of
     * shorts, least significant fragment first.
     */
    static void addToByteCount(short[] arr, short val) {
        // Fragments are treated as unsigned 16-bit values, and val is expected to be non-negative.
        // For example, {0xFFF0, 0, ...} plus 0x20 gives {0x0010, 1, ...}.
        short carry = val;
        for (byte i = 0; i < arr.length; ++i) {
            // With the high bit clear, the sum is at most 0x7FFF + 0x7FFF, so nothing carries out.
            if ((short) (~0x7fff & arr[i]) == 0) {
                arr[i] += carry;
                carry = 0;
            } else if (((short) (-1 - arr[i])) >= carry) {
                arr[i] += carry;
                carry = 0;
            } else {
                arr[i] += carry;
                // overflow
                carry = 1;
            }
        }
        // The top three bits must stay clear so the byte count stays below 2^61 and the later
        // shift by 3 cannot overflow. Otherwise it throws ILLEGAL_USE.
        if ((short) (arr[(short) (arr.length - (short) 1)] & (short) 0xe000) != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
        if (carry != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
    }

    /**
     * Bit length of the input data is limited to 2^61, so left bit shift by 3
     * can be performed without overflow, here it is done assuming array starts
     * from least significant fragment.
     */
    static void shiftLengthLeft3(short[] arr) {
        short carry = 0;

        for (byte i = 0; i < arr.length; ++i) {
            // The top three bits move into the next fragment. For example, 0x2001 becomes 0x0008
            // and passes 1 on.
            short nextCarry = (short) ((arr[i] & (short) 0xE000) >> 13);
            // drop the sign-extension bits
            nextCarry &= (short) 0x0007;
            arr[i] <<= 3;
            arr[i] += carry;
            carry = nextCarry;
        }
        if (carry != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
    }

    /**
     * Checks that the length of the input data, given big-endian, is below
     * 2^61.
     */
    static boolean isValidLengthEncoding(byte[] x, short off, short len) {
        // Fewer than 8 bytes cannot reach 2^56.
        if (len < 8) {
            return true;
        }

        boolean isZero = true;

        for (short j = off; j < (short) (off + len - 8); j++) {
            isZero = isZero && (x[j] == 0);
        }

        // The eighth byte from the end may use only its low 5 bits, and all earlier bytes must be
        // zero.
        isZero = isZero && ((byte) (x[(short) (off + len - 8)] & 0xe0) == 0);

        return isZero;
    }

}
