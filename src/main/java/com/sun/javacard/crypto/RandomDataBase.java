/*
 * Holds the algorithm code that each subclass constructor passes in.
 */
package com.sun.javacard.crypto;

import javacard.security.RandomData;

public abstract class RandomDataBase extends RandomData {

    private byte algorithm;

    public RandomDataBase(byte algorithm) {
        this.algorithm = algorithm;
    }
}
