/*
 * Tests EncryptedRsaKey and its wide variant. Without a key cipher, values are stored as given.
 * With a DefaultKeyCipher they are decrypted and unpadded. Bad lengths, bad padding and misuse of
 * the cipher are refused with the reason codes shown. The ciphertext comes from the JDK's DESede,
 * so the card DES code is checked against a separate implementation.
 */
package com.sun.javacard.crypto;

import static com.sun.javacard.crypto.PowerUp.reason;
import static javacard.security.CryptoException.ILLEGAL_USE;
import static javacard.security.CryptoException.ILLEGAL_VALUE;
import static javacard.security.CryptoException.INVALID_INIT;
import static javacard.security.CryptoException.NO_SUCH_ALGORITHM;
import static javacard.security.CryptoException.UNINITIALIZED_KEY;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import javacard.security.PrivateKey;
import javacardx.crypto.Cipher;

class EncryptedRsaKeyTest {

    /**
     * 16 ASCII bytes used as a two-key triple-DES key.
     */
    private static final byte[] TRANSPORT_KEY = "0123456789abcdef".getBytes();
    private static final byte[] VALUE = new byte[64];

    static {
        for (int i = 0; i < 64; i++) {
            // Deterministic 64-byte value, eight blocks, used as modulus and exponent.
            VALUE[i] = (byte) (i * 13 + 1);
        }
    }

    /** The JDK's two-key triple-DES, CBC with a zero IV, over data already padded. */
    private static byte[] encrypt(byte[] padded) throws Exception {
        // Expands K1 K2 to K1 K2 K1: the 16 bytes are kept and the first 8 repeated at offset 16,
        // giving the 24-byte key DESede takes.
        byte[] key = Arrays.copyOf(TRANSPORT_KEY, 24);
        System.arraycopy(TRANSPORT_KEY, 0, key, 16, 8);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(padded);
    }

    private static byte[] padded(byte[] value) {
        // 64 value bytes, then 0x80 at index 64 and zeros up to 72, the same layout DesCipher
        // writes.
        byte[] padded = Arrays.copyOf(value, 72);
        padded[64] = (byte) 0x80;
        return padded;
    }

    private static DefaultKeyCipher keyCipher() {
        DesKey key = new DesKey((short) 128);
        key.setKey(TRANSPORT_KEY, (short) 0);
        DefaultKeyCipher cipher = new DefaultKeyCipher(Cipher.ALG_DES_CBC_ISO9797_M2);
        cipher.init(key, Cipher.MODE_DECRYPT);
        return cipher;
    }

    private static byte[] modulus(RsaKeyBase key) {
        // 72 bytes leaves room for any part read back here; the returned length trims the copy.
        byte[] out = new byte[72];
        return Arrays.copyOf(out, key.getModulus(out, (short) 0));
    }

    private static byte[] exponent(RsaKeyBase key) {
        byte[] out = new byte[72];
        return Arrays.copyOf(out, key.getExponent(out, (short) 0));
    }

    @Test
    void withoutKeyCipherPartsAreKeptAsGiven() {
        EncryptedRsaKey key = new EncryptedRsaKey((byte) 0, (short) 512);
        key.setModulus(VALUE, (short) 0, (short) 64);
        // Offset 1 and length 3 check that the setter honours offset: the exponent must be
        // VALUE[1..3].
        key.setExponent(VALUE, (short) 1, (short) 3);
        assertArrayEquals(VALUE, modulus(key));
        assertArrayEquals(Arrays.copyOfRange(VALUE, 1, 4), exponent(key));
    }

    @Test
    void encryptedPartsAreKeptPlain() throws Exception {
        byte[] encrypted = encrypt(padded(VALUE));
        EncryptedRsaKey key = new EncryptedRsaKey((byte) 0, (short) 512);
        key.setKeyCipher(keyCipher());
        key.setModulus(encrypted, (short) 0, (short) 72);
        assertArrayEquals(VALUE, modulus(key));
        // The same 72-byte ciphertext is refused as an exponent here but accepted by the wide
        // variant below.
        assertEquals(ILLEGAL_VALUE, reason(() -> key.setExponent(encrypted, (short) 0, (short) 72)));

        EncryptedRsaKeyWide wide = new EncryptedRsaKeyWide((byte) 0, (short) 512);
        wide.setKeyCipher(keyCipher());
        wide.setExponent(encrypted, (short) 0, (short) 72);
        assertArrayEquals(VALUE, exponent(wide));
    }

    @Test
    void keyPartRefusals() throws Exception {
        EncryptedRsaKeyWide key = new EncryptedRsaKeyWide((byte) 0, (short) 512);
        byte[] buffer = new byte[80];
        // Lengths 0 and 73 are refused before any key cipher is set.
        assertEquals(ILLEGAL_VALUE, reason(() -> key.setModulus(buffer, (short) 0, (short) 0)));
        assertEquals(ILLEGAL_VALUE, reason(() -> key.setModulus(buffer, (short) 0, (short) 73)));

        byte[] badPadding = padded(VALUE);
        // 0x01 replaces the 0x80 marker: decryption skips the seven trailing zeros, finds 0x01 at
        // index 64 and refuses with ILLEGAL_USE.
        badPadding[64] = 0x01;
        byte[] encrypted = encrypt(badPadding);
        key.setKeyCipher(keyCipher());
        assertEquals(ILLEGAL_USE, reason(() -> key.setModulus(encrypted, (short) 0, (short) 72)));
        // 70 is not a multiple of 8, so decryption refuses it as ILLEGAL_USE.
        assertEquals(ILLEGAL_USE, reason(() -> key.setModulus(encrypted, (short) 0, (short) 70)));
    }

    @Test
    void cipherRefusals() {
        assertEquals(NO_SUCH_ALGORITHM, reason(() -> Cipher.getInstance((byte) 1, false)));
        assertEquals(NO_SUCH_ALGORITHM, reason(() -> Cipher.getInstance(Cipher.ALG_DES_CBC_ISO9797_M2, true)));
        Cipher cipher = Cipher.getInstance(Cipher.ALG_DES_CBC_ISO9797_M2, false);
        byte[] buffer = new byte[16];
        // doFinal before init meets the null-key check first.
        assertEquals(INVALID_INIT, reason(() -> cipher.doFinal(buffer, (short) 0, (short) 8, buffer, (short) 8)));
        assertEquals(ILLEGAL_VALUE, reason(() -> cipher.init(new PrivateKey() { }, Cipher.MODE_DECRYPT)));
        // setKey was never called on this DesKey, so init refuses it.
        assertEquals(UNINITIALIZED_KEY, reason(() -> cipher.init(new DesKey((short) 64), Cipher.MODE_DECRYPT)));
    }
}
