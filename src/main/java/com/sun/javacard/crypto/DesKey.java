/*
 * Holds a DES key of 8, 16 or 24 bytes, chosen by the bit size given at construction, and records
 * whether setKey has filled it. DesCipher reads keyData directly and checks isInitialized in init.
 */
package com.sun.javacard.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * DES or triple-DES key: 64, 128 or 192 bits.
 */
public class DesKey implements Key {

    byte[] keyData;
    private boolean initialized;

    public DesKey(short size) {
        if (size != 64 && size != 128 && size != 192) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        keyData = new byte[(short) (size / 8)];
    }

    /**
     * Takes as many bytes from keyData as the key holds.
     */
    public void setKey(byte[] keyData, short offset) {
        // Copies exactly keyData.length bytes, so the source must hold that many from offset.
        Util.arrayCopy(keyData, offset, this.keyData, (short) 0, (short) this.keyData.length);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
