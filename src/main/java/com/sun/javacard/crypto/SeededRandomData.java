/*
 * Random generator keyed by an eight-byte per-instance seed, which a native routine receives on
 * every request. New instances copy the static default seed, so initDefaultSeed must run first.
 */
package com.sun.javacard.crypto;

import com.sun.javacard.impl.NativeMethods;

import javacard.framework.Util;
import javacard.security.CryptoException;

public class SeededRandomData extends RandomDataBase {

    /**
     * Null until initDefaultSeed runs; the constructor reads it without a check.
     */
    static byte[] defaultSeed;
    private byte[] seedBuffer;

    public SeededRandomData(byte algorithm) {
        super(algorithm);
        seedBuffer = new byte[8];
        for (short i = 0; i < 8; ++i) {
            seedBuffer[i] = defaultSeed[i];
        }
    }

    public void generateData(byte[] buffer, short offset, short length) {
        NativeMethods.checkArrayArgs(buffer, offset, length);
        // Zero-length requests throw ILLEGAL_VALUE; a zero-length seed, in contrast, is ignored.
        if (length == 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        SecurityNativeMethods.generateRandomData(buffer, offset, length, seedBuffer, (short) 0, (short) 8);
    }

    public void setSeed(byte[] buffer, short offset, short length) {
        NativeMethods.checkArrayArgs(buffer, offset, length);
        if (length == 0) {
            return;
        }
        // A seed of 8 or more bytes uses only its first 8 bytes. A shorter seed is right-aligned
        // and the front is filled from the default seed. For example, with length 3, seed bytes
        // 5..7 come from buffer and bytes 0..4 come from defaultSeed.
        if (length >= 8) {
            Util.arrayCopyNonAtomic(buffer, offset, seedBuffer, (short) 0, (short) 8);
        } else {
            Util.arrayCopyNonAtomic(buffer, offset, seedBuffer, (short) (8 - length), length);
            Util.arrayCopyNonAtomic(defaultSeed, (short) 0, seedBuffer, (short) 0, (short) (8 - length));
        }
    }

    public static void initDefaultSeed() {
        defaultSeed = new byte[]{
            (byte) 0x67, (byte) 0x45, (byte) 0x23, (byte) 0x01,
            (byte) 0xef, (byte) 0xcd, (byte) 0xab, (byte) 0x89};
        NativeMethods.setJCREentry(defaultSeed, false);
    }
}
