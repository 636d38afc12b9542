/*
 * Forwards init and doFinal to the Cipher held in the protected cipher field, which a subclass
 * assigns. This class adds no checks of its own, so every refusal comes from that inner cipher.
 */
package com.sun.javacard.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;

import javacardx.crypto.Cipher;

/**
 * Cipher that hands the work on to the cipher a subclass sets.
 */
public class CipherBase extends Cipher {

    protected Cipher cipher;

    /**
     * The algorithm is fixed by the subclass's cipher; nothing reads it here.
     */
    public CipherBase(byte algorithm) {
    }

    public void init(Key theKey, byte theMode) throws CryptoException {
        cipher.init(theKey, theMode);
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset)
            throws CryptoException {
        return cipher.doFinal(inBuff, inOffset, inLength, outBuff, outOffset);
    }
}
