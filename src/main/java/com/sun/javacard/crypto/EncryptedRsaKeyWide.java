/*
 * RSA key built on RsaKeyBase whose modulus and exponent setters can decrypt their input with a
 * configured cipher before storing it. The bytes are first copied into a 72-byte internal buffer.
 * If a cipher is set, doFinal decrypts from the caller's buffer into that buffer, and the
 * decrypted length replaces the input length when the value is handed to the parent class.
 */
package com.sun.javacard.crypto;

import javacard.framework.Util;
import javacard.security.CryptoException;

import javacardx.crypto.Cipher;
import javacardx.crypto.KeyEncryption;

public class EncryptedRsaKeyWide extends RsaKeyBase implements KeyEncryption {

    /**
     * Null means values are stored as given. A cipher set here must already be initialized, or its
     * doFinal throws.
     */
    Cipher keyCipher = null;
    private byte[] modulusBuffer = new byte[72];
    private byte[] exponentBuffer = new byte[72];

    public EncryptedRsaKeyWide(byte keyType, short keyLength) {
        super(keyType, keyLength);
    }

    @Override
    public void setModulus(byte[] buffer, short offset, short length) {
        // The modulus must be 1 to 72 bytes long; other lengths throw ILLEGAL_VALUE before any
        // copy.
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
        // The exponent has the same 1 to 72 byte limit as the modulus.
        if (length == 0 || length > 72) {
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
