/*
 * RSA key whose modulus and exponent setters can decrypt the supplied bytes with a configured
 * cipher before storing them through the parent key class. Without a cipher, the bytes are copied
 * into a 72-byte internal buffer and passed on unchanged. With one, doFinal decrypts from the
 * caller's buffer into that same internal buffer, and its output length is the length that gets
 * stored.
 */
package com.sun.javacard.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;

import javacardx.crypto.Cipher;
import javacardx.crypto.KeyEncryption;

public class EncryptedRsaKey extends RsaKeyImpl implements KeyEncryption {

    /**
     * Null means values are stored as given. A cipher set here must already be initialized, or its
     * doFinal throws.
     */
    Cipher keyCipher = null;
    private byte[] modulusBuffer = new byte[72];
    private byte[] exponentBuffer = new byte[72];

    public EncryptedRsaKey(byte keyType, short keyLength) {
        super(keyType, keyLength);
    }

    @Override
    public void setModulus(byte[] buffer, short offset, short length) {
        // The modulus must be 1 to 72 bytes long; any other length throws ILLEGAL_VALUE before
        // anything is copied.
        if (length == 0 || length > 72) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopy(buffer, offset, modulusBuffer, (short) 0, length);
        short decryptedLength = length;
        short outOffset = 0;
        if (keyCipher != null) {
            decryptedLength = keyCipher.doFinal(buffer, offset, length, modulusBuffer, outOffset);
        }
        super.setModulus(modulusBuffer, outOffset, decryptedLength);
    }

    @Override
    public void setExponent(byte[] buffer, short offset, short length) {
        // The exponent is limited to 1 to 64 bytes, although its buffer holds 72.
        if (length == 0 || length > 64) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        Util.arrayCopy(buffer, offset, exponentBuffer, (short) 0, length);
        short decryptedLength = length;
        short outOffset = 0;
        if (keyCipher != null) {
            decryptedLength = keyCipher.doFinal(buffer, offset, length, exponentBuffer, outOffset);
        }
        super.setExponent(exponentBuffer, outOffset, decryptedLength);
    }

    public Cipher getKeyCipher() {
        return keyCipher;
    }

    public void setKeyCipher(Cipher keyCipher) {
        this.keyCipher = keyCipher;
    }
}
