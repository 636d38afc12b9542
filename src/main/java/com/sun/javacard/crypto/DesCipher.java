/*
 * Encrypts or decrypts a whole message in one doFinal call, using the key and direction that init
 * stored. Encryption pads the input before the block pass, and decryption checks and strips that
 * padding afterwards. SecurityNativeMethods.cipherDesCbc does the block work over key.keyData.
 */
package com.sun.javacard.crypto;

import com.sun.javacard.impl.NativeMethods;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

import javacardx.crypto.Cipher;

/**
 * DES or triple-DES in CBC mode with a zero IV, padded as ISO/IEC 9797-1 method 2: 0x80, then
 * zeros up to a multiple of 8 bytes.
 */
public class DesCipher extends Cipher {

    /**
     * Null until init succeeds, which lets doFinal refuse use before init.
     */
    private DesKey key;
    private byte mode;

    public void init(Key theKey, byte theMode) throws CryptoException {
        if (!(theKey instanceof DesKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (!((DesKey) theKey).isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        key = (DesKey) theKey;
        // theMode is stored unchecked, so any value other than MODE_ENCRYPT takes the decrypt path
        // in doFinal.
        mode = theMode;
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset)
            throws CryptoException {
        if (key == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        NativeMethods.checkArrayArgs(inBuff, inOffset, inLength);

        if (mode == MODE_ENCRYPT) {
            // For example, 64 bytes become 72: the data, 0x80 and 7 zeros.
            short length = (short) ((inLength & ~7) + 8);
            // Rounding down to a multiple of 8 and adding 8 always leaves room for the 0x80, even
            // when inLength is already a multiple of 8. For 13 bytes, 8 + 8 = 16 holds the data,
            // 0x80 and two zeros. New arrays start zero-filled, so the trailing zeros need no
            // writes.
            byte[] padded = new byte[length];
            Util.arrayCopyNonAtomic(inBuff, inOffset, padded, (short) 0, inLength);
            padded[inLength] = (byte) 0x80;
            // The whole padded length is written at outOffset, so outBuff must have that much
            // room.
            SecurityNativeMethods.cipherDesCbc(key.keyData, true, padded, (short) 0, length, outBuff, outOffset);
            return length;
        }

        // Ciphertext must be a non-empty whole number of 8-byte blocks; anything else is refused
        // before decrypting.
        if (inLength == 0 || (inLength & 7) != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
        // Decrypts into a scratch array so the padding is checked before anything reaches outBuff.
        byte[] plain = new byte[inLength];
        SecurityNativeMethods.cipherDesCbc(key.keyData, false, inBuff, inOffset, inLength, plain, (short) 0);

        // The padding lies in the last block: up to 7 zeros back to the 0x80.
        short length = (short) (inLength - 1);
        // The bound stops the scan at inLength - 8, the first byte of the last block, so at most 7
        // zeros are skipped. For 72 bytes ending in 0x80 and seven zeros, length starts at 71 and
        // stops at 64. An all-zero last block also stops at 64 and fails the check below.
        while (plain[length] == 0 && length > (short) (inLength - 8)) {
            --length;
        }
        if (plain[length] != (byte) 0x80) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }
        // length is both the index of the 0x80 and the plaintext size; arrayCopy returns outOffset
        // + length, so subtracting outOffset yields length.
        return (short) (Util.arrayCopy(plain, (short) 0, outBuff, outOffset, length) - outOffset);
    }
}
