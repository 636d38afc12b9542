/*
 * Stores EC domain parameters and the private value S as separate byte copies, each set by its own
 * setter in any order. isInitialized reports when the key is ready. Every setter copies the given
 * range into a new array, so later changes to the caller's buffer do not reach the key. K sits as
 * a two-byte entry in the same table as the others, which lets isInitialized and getK treat it
 * apart.
 */
package com.sun.javacard.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.PrivateKey;

/**
 * EC private key over a prime field.
 */
public class EcPrivateKey implements PrivateKey {

    /**
     * p, A, B, G (uncompressed), R and K, in that order, each big-endian; null while unset.
     */
    byte[][] domainParameters = new byte[6][];
    private byte[] s;

    public void setFieldFP(byte[] buffer, short offset, short length) {
        domainParameters[0] = copy(buffer, offset, length);
    }

    public void setA(byte[] buffer, short offset, short length) {
        domainParameters[1] = copy(buffer, offset, length);
    }

    public void setB(byte[] buffer, short offset, short length) {
        domainParameters[2] = copy(buffer, offset, length);
    }

    public void setG(byte[] buffer, short offset, short length) {
        domainParameters[3] = copy(buffer, offset, length);
    }

    public void setR(byte[] buffer, short offset, short length) {
        domainParameters[4] = copy(buffer, offset, length);
    }

    /**
     * The short is stored high byte first, so k = 1 becomes {0x00, 0x01}; getK reads it back with
     * Util.getShort.
     */
    public void setK(short k) {
        domainParameters[5] = new byte[2];
        Util.setShort(domainParameters[5], (short) 0, k);
    }

    public void setS(byte[] buffer, short offset, short length) {
        s = copy(buffer, offset, length);
    }

    public short getK() {
        if (domainParameters[5] == null) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        return Util.getShort(domainParameters[5], (short) 0);
    }

    /**
     * Returns the length of S.
     */
    public short getS(byte[] buffer, short offset) {
        Util.arrayCopy(s, (short) 0, buffer, offset, (short) s.length);
        return (short) s.length;
    }

    /**
     * True once p, A, B, G, R and S are set; K is needed only for the cofactor variant.
     */
    public boolean isInitialized() {
        // Indexes 0 to 4 cover p, A, B, G and R, leaving slot 5, K, out of the check.
        for (byte i = 0; i < 5; ++i) {
            if (domainParameters[i] == null) {
                return false;
            }
        }
        return s != null;
    }

    private static byte[] copy(byte[] buffer, short offset, short length) {
        byte[] value = new byte[length];
        Util.arrayCopy(buffer, offset, value, (short) 0, length);
        return value;
    }
}
