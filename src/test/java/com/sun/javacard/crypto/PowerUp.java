/*
 * Sets up the digest constants and default random seed as the card does at power-up, and returns
 * the reason code of an expected CryptoException.
 */
package com.sun.javacard.crypto;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.function.Executable;

import javacard.security.CryptoException;

/**
 * What the card runtime does at power-up, and the reason of a refusal.
 */
class PowerUp {

    static void run() {
        Sha1Digest.initConstants();
        Sha256Digest.initConstants();
        SeededRandomData.initDefaultSeed();
    }

    static short reason(Executable call) {
        return assertThrows(CryptoException.class, call).getReason();
    }
}
