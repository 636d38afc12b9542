/*
 * Checks that a seed fixes the output of the pseudo-random RandomData, that each call moves the
 * sequence on, how short and empty seeds are taken, and which calls are refused. Every case builds
 * fresh instances through seeded and compares 16-byte outputs.
 */
package com.sun.javacard.crypto;

import static com.sun.javacard.crypto.PowerUp.reason;
import static javacard.security.CryptoException.ILLEGAL_VALUE;
import static javacard.security.CryptoException.NO_SUCH_ALGORITHM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javacard.security.RandomData;

class RandomDataTest {

    private static final byte[] SEED = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * The short-seed case relies on the default seed that power-up puts in place.
     */
    @BeforeAll
    static void powerUp() {
        PowerUp.run();
    }

    private static RandomData seeded(byte[] seed) {
        RandomData random = RandomData.getInstance(RandomData.ALG_PSEUDO_RANDOM);
        random.setSeed(seed, (short) 0, (short) seed.length);
        return random;
    }

    private static byte[] generate(RandomData random) {
        byte[] data = new byte[16];
        random.generateData(data, (short) 0, (short) 16);
        return data;
    }

    @Test
    void sameSeedGivesSameBytesAndNextCallOthers() {
        RandomData random = seeded(SEED);
        byte[] first = generate(random);
        // Other bytes are expected from a second call on the same instance, so generation moves
        // the seed on rather than reusing it.
        assertFalse(Arrays.equals(first, generate(random)));
        assertArrayEquals(first, generate(seeded(SEED)));
    }

    @Test
    void shortSeedIsRightAlignedOnTheDefaultAndEmptySeedKeepsTheSeed() {
        // A 3-byte seed is expected to act like the 8-byte default with its last three bytes
        // replaced, so the default must start with these five bytes.
        byte[] aligned = {0x67, 0x45, 0x23, 0x01, (byte) 0xef, 6, 7, 8};
        assertArrayEquals(generate(seeded(aligned)), generate(seeded(new byte[] {6, 7, 8})));

        RandomData random = seeded(SEED);
        // A zero-length seed must leave the seed as it was.
        random.setSeed(new byte[0], (short) 0, (short) 0);
        assertArrayEquals(generate(seeded(SEED)), generate(random));
    }

    @Test
    void refusals() {
        assertEquals(ILLEGAL_VALUE, reason(() -> seeded(SEED).generateData(new byte[4], (short) 0, (short) 0)));
        // Only ALG_PSEUDO_RANDOM is accepted, so ALG_SECURE_RANDOM and codes 0 and 3 must all
        // fail.
        for (byte algorithm : new byte[] {RandomData.ALG_SECURE_RANDOM, 0, 3}) {
            assertEquals(NO_SUCH_ALGORITHM, reason(() -> RandomData.getInstance(algorithm)));
        }
    }
}
