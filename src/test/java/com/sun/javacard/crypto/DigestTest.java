/*
 * Checks the SHA-1 and SHA-256 MessageDigest implementations against the JDK's own digests, after
 * PowerUp.run has set up constants once for the class. The tests cover padding at the block
 * boundary, update over several calls, resuming from a saved state and count, and refusals. Each
 * refusal is checked by the reason code that PowerUp.reason returns.
 */
package com.sun.javacard.crypto;

import static com.sun.javacard.crypto.PowerUp.reason;
import static javacard.security.CryptoException.ILLEGAL_VALUE;
import static javacard.security.CryptoException.NO_SUCH_ALGORITHM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javacard.security.InitializedMessageDigest;
import javacard.security.MessageDigest;

class DigestTest {

    private static final byte[] ALGORITHMS = {MessageDigest.ALG_SHA, MessageDigest.ALG_SHA_256};

    @BeforeAll
    static void powerUp() {
        PowerUp.run();
    }

    /**
     * Deterministic bytes (i * 31 + 7, truncated to a byte), so the JDK and the card code see
     * identical input with no seed.
     */
    private static byte[] message(int length) {
        byte[] message = new byte[length];
        for (int i = 0; i < length; i++) {
            message[i] = (byte) (i * 31 + 7);
        }
        return message;
    }

    /**
     * Any value other than ALG_SHA maps to SHA-256.
     */
    private static java.security.MessageDigest jdk(byte algorithm) throws Exception {
        return java.security.MessageDigest.getInstance(algorithm == MessageDigest.ALG_SHA ? "SHA-1" : "SHA-256");
    }

    private static byte[] expected(byte algorithm, byte[] message) throws Exception {
        return jdk(algorithm).digest(message);
    }

    /**
     * Also checks that doFinal reports exactly getLength() bytes.
     */
    private static byte[] doFinal(MessageDigest digest, byte[] in, int offset, int length) {
        byte[] out = new byte[digest.getLength()];
        assertEquals(out.length, digest.doFinal(in, (short) offset, (short) length, out, (short) 0));
        return out;
    }

    @Test
    void digestsMatchTheJdkThroughBothPaddingBranchesAndUpdate() throws Exception {
        // The same digest object is reused after each doFinal, so doFinal must leave it ready for
        // a new message.
        for (byte algorithm : ALGORITHMS) {
            MessageDigest digest = MessageDigest.getInstance(algorithm, false);
            // 55 bytes leave room for the length in the last block, 56 do not.
            for (int length : new int[] {55, 56}) {
                // 55 + 1 for the 0x80 + 8 for the length is exactly 64, one block; 56 needs a
                // second block.
                byte[] message = message(length);
                assertArrayEquals(expected(algorithm, message), doFinal(digest, message, 0, length));
            }
            // 90007 bytes carry the byte count past its first 16-bit fragment.
            byte[] chunk = message(30000);
            java.security.MessageDigest jdk = jdk(algorithm);
            // 3 × 30000 + 7 = 90007 bytes, above 65535.
            for (int i = 0; i < 3; i++) {
                digest.update(chunk, (short) 0, (short) 30000);
                jdk.update(chunk);
            }
            jdk.update(chunk, 0, 7);
            assertArrayEquals(jdk.digest(), doFinal(digest, chunk, 0, 7));
        }
    }

    @Test
    void resumedDigestEqualsTheWholeMessages() throws Exception {
        // 150 bytes: the first 64 are compressed directly, the remaining 86 go through doFinal
        // from offset 64.
        byte[] message = message(150);
        // Nine bytes at offset 2: a leading zero beyond the 64-bit count is allowed.
        byte[] count = {9, 9, 0, 0, 0, 0, 0, 0, 0, 0, 64};
        for (byte algorithm : ALGORITHMS) {
            byte[] state;
            if (algorithm == MessageDigest.ALG_SHA) {
                state = HexFormat.of().parseHex("67452301efcdab8998badcfe10325476c3d2e1f0");
                // Compresses the first block into state, which then serves as the saved state to
                // resume from.
                SecurityNativeMethods.computeSHABlock(Arrays.copyOf(message, 64), state);
            } else {
                state = HexFormat.of().parseHex("6a09e667bb67ae853c6ef372a54ff53a510e527f9b05688c1f83d9ab5be0cd19");
                SecurityNativeMethods.computeSHA256Block(Arrays.copyOf(message, 64), state);
            }
            InitializedMessageDigest digest = MessageDigest.getInitializedMessageDigestInstance(algorithm, false);
            // Bytes digested before setInitialDigest are dropped.
            digest.update(message, (short) 0, (short) 10);
            // Count bytes 2 to 10 are eight zeros then 64, so hashing resumes as if exactly 64
            // bytes were done; the two 9s outside that range check that the offset is honoured.
            digest.setInitialDigest(state, (short) 0, (short) state.length, count, (short) 2, (short) 9);
            assertArrayEquals(expected(algorithm, message), doFinal(digest, message, 64, 86));
        }
    }

    @Test
    void factoriesRefuseOtherAlgorithmsAndExternalAccess() {
        // 0, and the MD5 and SHA-512 constants, lie outside the two implemented algorithms.
        for (byte algorithm : new byte[] {0, MessageDigest.ALG_MD5, MessageDigest.ALG_SHA_512}) {
            assertEquals(NO_SUCH_ALGORITHM, reason(() -> MessageDigest.getInstance(algorithm, false)));
            assertEquals(NO_SUCH_ALGORITHM,
                    reason(() -> MessageDigest.getInitializedMessageDigestInstance(algorithm, false)));
        }
        // externalAccess true is refused even for a supported algorithm.
        assertEquals(NO_SUCH_ALGORITHM, reason(() -> MessageDigest.getInstance(MessageDigest.ALG_SHA, true)));
        assertEquals(NO_SUCH_ALGORITHM,
                reason(() -> MessageDigest.getInitializedMessageDigestInstance(MessageDigest.ALG_SHA_256, true)));
    }

    @Test
    void setInitialDigestRefusesBadStatesAndCounts() {
        // Each count is refused: zero, 65 (not a whole number of 64-byte blocks), and 0x20 in the
        // top byte, which is 2^61 + 64 bytes, too many for a 64-bit bit count.
        byte[][] badCounts = {
            {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 65},
            {0x20, 0, 0, 0, 0, 0, 0, 64},
        };
        for (byte algorithm : ALGORITHMS) {
            InitializedMessageDigest digest = MessageDigest.getInitializedMessageDigestInstance(algorithm, false);
            byte[] state = new byte[digest.getLength()];
            byte[] goodCount = {0, 0, 0, 0, 0, 0, 0, 64};
            // A state one byte shorter than getLength() is refused even with a valid count.
            assertEquals(ILLEGAL_VALUE, reason(() -> digest.setInitialDigest(state, (short) 0,
                    (short) (state.length - 1), goodCount, (short) 0, (short) 8)));
            for (byte[] count : badCounts) {
                assertEquals(ILLEGAL_VALUE, reason(() -> digest.setInitialDigest(state, (short) 0,
                        (short) state.length, count, (short) 0, (short) 8)));
            }
        }
    }

    @Test
    void byteCountOverflowIsRefused() {
        InitializedMessageDigest digest = MessageDigest.getInitializedMessageDigestInstance(MessageDigest.ALG_SHA, false);
        // 2^61 - 64 bytes so far: 64 more reach 2^61.
        byte[] count = {0x1f, -1, -1, -1, -1, -1, -1, (byte) 0xc0};
        // 2^61 - 64 bytes is 2^64 - 512 bits; 64 more bytes would make the bit count exactly 2^64,
        // one past what 64 bits hold.
        digest.setInitialDigest(new byte[20], (short) 0, (short) 20, count, (short) 0, (short) 8);
        // Reason 5 is ILLEGAL_USE.
        assertEquals(5, reason(() -> digest.update(new byte[64], (short) 0, (short) 64)));
    }
}
