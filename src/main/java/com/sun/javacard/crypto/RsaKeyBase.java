/*
 * Keeps its own copies of an RSA modulus and exponent and writes them back out on request. Each
 * setter replaces the previous array outright. Each getter writes the whole stored value and
 * returns its length.
 */
package com.sun.javacard.crypto;

import javacard.framework.Util;

/**
 * RSA key that keeps a copy of the modulus and exponent it is given.
 */
public class RsaKeyBase {

    private byte[] modulus;
    private byte[] exponent;

    /**
     * The key takes its size from the modulus it is given; nothing reads the type or length here.
     */
    public RsaKeyBase(byte keyType, short keyLength) {
    }

    public void setModulus(byte[] buffer, short offset, short length) {
        // Each call allocates a new array of exactly length bytes, so a shorter second value
        // leaves nothing of the first.
        modulus = new byte[length];
        Util.arrayCopy(buffer, offset, modulus, (short) 0, length);
    }

    public void setExponent(byte[] buffer, short offset, short length) {
        exponent = new byte[length];
        Util.arrayCopy(buffer, offset, exponent, (short) 0, length);
    }

    /**
     * Returns the modulus length.
     */
    public short getModulus(byte[] buffer, short offset) {
        Util.arrayCopy(modulus, (short) 0, buffer, offset, (short) modulus.length);
        return (short) modulus.length;
    }

    /**
     * Returns the exponent length.
     */
    public short getExponent(byte[] buffer, short offset) {
        Util.arrayCopy(exponent, (short) 0, buffer, offset, (short) exponent.length);
        return (short) exponent.length;
    }
}
