package com.sun.javacard.crypto;

import javacardx.crypto.Cipher;

public class DefaultKeyCipher extends CipherBase {

    public DefaultKeyCipher(byte algorithm) {
        super(algorithm);
        // DES in CBC mode with ISO 9797 method 2 padding, with shared access off.
        cipher = Cipher.getInstance(Cipher.ALG_DES_CBC_ISO9797_M2, false);
    }
}
