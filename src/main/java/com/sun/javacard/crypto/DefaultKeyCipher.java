package com.sun.javacard.crypto;

import javacardx.crypto.Cipher;

public class DefaultKeyCipher extends CipherBase {

    public DefaultKeyCipher(byte algorithm) {
        super(algorithm);
        // Sets the inherited cipher to algorithm code 3, with shared access off.
        cipher = Cipher.getInstance((byte) 3, false);
    }
}
