/*
 * Adds nothing to RsaKeyBase; the constructor passes both arguments straight through.
 */
package com.sun.javacard.crypto;

/**
 * The RSA key that EncryptedRsaKey builds on.
 */
public class RsaKeyImpl extends RsaKeyBase {

    public RsaKeyImpl(byte keyType, short keyLength) {
        super(keyType, keyLength);
    }
}
