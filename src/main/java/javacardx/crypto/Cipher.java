/*
 * Defines the init-then-doFinal contract and a factory that returns a DesCipher for the one
 * supported algorithm. init fixes the key and MODE_ENCRYPT or MODE_DECRYPT, and doFinal processes
 * a whole message.
 */
package javacardx.crypto;

import com.sun.javacard.crypto.DesCipher;

import javacard.security.CryptoException;
import javacard.security.Key;

/**
 * Base class for ciphers. Only ALG_DES_CBC_ISO9797_M2 is implemented.
 */
public abstract class Cipher {

    public final static byte ALG_DES_CBC_ISO9797_M2 = (byte) 3;

    public final static byte MODE_DECRYPT = (byte) 1;
    public final static byte MODE_ENCRYPT = (byte) 2;

    protected Cipher() {
    }

    /**
     * Refuses with NO_SUCH_ALGORITHM another algorithm or externalAccess true.
     */
    public final static Cipher getInstance(byte algorithm, boolean externalAccess) throws CryptoException {
        if (externalAccess || algorithm != ALG_DES_CBC_ISO9797_M2) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
        // Each call returns a fresh instance with no key, so doFinal before init is refused with
        // INVALID_INIT.
        return new DesCipher();
    }

    public abstract void init(Key theKey, byte theMode) throws CryptoException;

    /**
     * Returns the number of bytes written at outOffset.
     */
    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset)
            throws CryptoException;
}
