/*
 * Runs each crypto service once on command-line input and prints hex results: two digests of the
 * message, seeded random bytes, an EC Diffie-Hellman secret, and an RSA modulus recovered from its
 * triple-DES encryption. One 72-byte out buffer is reused for every printed result, and each print
 * uses the length its call returned. The initializers at the top run before any digest or random
 * object is made.
 */
package example;

import java.util.HexFormat;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.sec.SECNamedCurves;

import com.sun.javacard.crypto.DefaultKeyCipher;
import com.sun.javacard.crypto.DesKey;
import com.sun.javacard.crypto.EcKeyAgreement;
import com.sun.javacard.crypto.EcPrivateKey;
import com.sun.javacard.crypto.EncryptedRsaKey;
import com.sun.javacard.crypto.SeededRandomData;
import com.sun.javacard.crypto.Sha1Digest;
import com.sun.javacard.crypto.Sha256Digest;

import javacard.security.KeyAgreement;
import javacard.security.MessageDigest;
import javacard.security.RandomData;
import javacardx.crypto.Cipher;

/**
 * Usage: Example MESSAGE HEXSEED. Prints the message's SHA-1 and SHA-256, 16 random bytes from the
 * seed, one P-192 EC agreement's secret, and an RSA modulus set from its encrypted form.
 */
public class Example {

    public static void main(String[] args) {
        // What the card runtime does once at power-up.
        Sha1Digest.initConstants();
        Sha256Digest.initConstants();
        SeededRandomData.initDefaultSeed();

        HexFormat hex = HexFormat.of();
        // getBytes uses the platform default charset, so non-ASCII messages may digest differently
        // across machines.
        byte[] message = args[0].getBytes();
        byte[] seed = hex.parseHex(args[1]);
        // 72 bytes is enough for every result written here; the largest is the 64-byte modulus.
        byte[] out = new byte[72];

        // Both digests write over the start of out in turn and print only the bytes just returned.
        for (byte algorithm : new byte[] {MessageDigest.ALG_SHA, MessageDigest.ALG_SHA_256}) {
            MessageDigest digest = MessageDigest.getInstance(algorithm, false);
            short length = digest.doFinal(message, (short) 0, (short) message.length, out, (short) 0);
            System.out.println((algorithm == MessageDigest.ALG_SHA ? "SHA-1:   " : "SHA-256: ")
                    + hex.formatHex(out, 0, length));
        }

        // The generator seeded here also supplies the modulus later, so the printed modulus
        // depends on HEXSEED.
        RandomData random = RandomData.getInstance(RandomData.ALG_PSEUDO_RANDOM);
        random.setSeed(seed, (short) 0, (short) seed.length);
        random.generateData(out, (short) 0, (short) 16);
        System.out.println("random:  " + hex.formatHex(out, 0, 16));

        // NIST's first P-192 ECC CDH test case.
        X9ECParameters curve = SECNamedCurves.getByName("secp192r1");
        // BigInteger.toByteArray is two's complement, so p and R may carry one extra leading zero
        // byte; the key stores whatever length it is given.
        EcPrivateKey key = new EcPrivateKey();
        set(curve.getCurve().getField().getCharacteristic().toByteArray(), key::setFieldFP);
        set(curve.getCurve().getA().getEncoded(), key::setA);
        set(curve.getCurve().getB().getEncoded(), key::setB);
        set(curve.getG().getEncoded(false), key::setG);
        set(curve.getN().toByteArray(), key::setR);
        set(hex.parseHex("f17d3fea367b74d340851ca4270dcb24c271f445bed9d527"), key::setS);
        // Uncompressed point: 0x04, then 24-byte X and 24-byte Y.
        byte[] point = hex.parseHex("04" + "42ea6dd9969dd2a61fea1aac7f8e98edcc896c6e55857cc0"
                + "dfbe5d7c61fac88b11811bde328e8a0d12bf01a9d204b523");
        KeyAgreement agreement = new EcKeyAgreement(KeyAgreement.ALG_EC_SVDP_DH, false);
        agreement.init(key);
        // As EcKeyAgreementTest checks, the secret is the 20-byte SHA-1 of the shared value.
        short length = agreement.generateSecret(point, (short) 0, (short) point.length, out, (short) 0);
        System.out.println("EC DH:   " + hex.formatHex(out, 0, length));

        // A 64-byte modulus from the random data, encrypted under a two-key triple-DES transport key.
        byte[] modulus = new byte[64];
        // Continues the same random stream after the 16 bytes already printed.
        random.generateData(modulus, (short) 0, (short) 64);
        DesKey transportKey = new DesKey((short) 128);
        transportKey.setKey(hex.parseHex("00112233445566778899aabbccddeeff"), (short) 0);
        Cipher encrypt = Cipher.getInstance(Cipher.ALG_DES_CBC_ISO9797_M2, false);
        encrypt.init(transportKey, Cipher.MODE_ENCRYPT);
        byte[] encrypted = new byte[72];
        // 64 bytes are padded to 72: the data, 0x80 and seven zeros.
        encrypt.doFinal(modulus, (short) 0, (short) 64, encrypted, (short) 0);
        // Set to decrypt with the same transport key, so setModulus below turns the 72 ciphertext
        // bytes back into the 64-byte modulus.
        DefaultKeyCipher keyCipher = new DefaultKeyCipher(Cipher.ALG_DES_CBC_ISO9797_M2);
        keyCipher.init(transportKey, Cipher.MODE_DECRYPT);
        EncryptedRsaKey rsaKey = new EncryptedRsaKey((byte) 0, (short) 512);
        rsaKey.setKeyCipher(keyCipher);
        rsaKey.setModulus(encrypted, (short) 0, (short) encrypted.length);
        length = rsaKey.getModulus(out, (short) 0);
        System.out.println("modulus: " + hex.formatHex(out, 0, length));
    }

    /**
     * Matches the setter signatures of EcPrivateKey, so method references can be passed to set.
     */
    private interface Setter {
        void set(byte[] buffer, short offset, short length);
    }

    /**
     * Passes the whole array, starting at offset 0.
     */
    private static void set(byte[] value, Setter setter) {
        setter.set(value, (short) 0, (short) value.length);
    }
}
