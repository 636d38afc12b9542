/*
 * Tests EcKeyAgreement on curve P-192 with a fixed private scalar D, a peer point Q and an
 * expected shared value Z. The secret must equal SHA-1 of Z in both plain and cofactor modes. Each
 * bad key, point, call order or algorithm must be refused with its reason code.
 */
package com.sun.javacard.crypto;

import static com.sun.javacard.crypto.PowerUp.reason;
import static javacard.security.CryptoException.ILLEGAL_VALUE;
import static javacard.security.CryptoException.INVALID_INIT;
import static javacard.security.CryptoException.NO_SUCH_ALGORITHM;
import static javacard.security.CryptoException.UNINITIALIZED_KEY;
import static javacard.security.KeyAgreement.ALG_EC_SVDP_DH;
import static javacard.security.KeyAgreement.ALG_EC_SVDP_DHC;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javacard.security.PrivateKey;

class EcKeyAgreementTest {

    // NIST's ECC CDH test vectors, first P-192 case.
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] D = HEX.parseHex("f17d3fea367b74d340851ca4270dcb24c271f445bed9d527");
    /**
     * 0x04, then 24-byte X and 24-byte Y, 49 bytes in all, so index 48 is the last byte of Y.
     */
    private static final byte[] Q = HEX.parseHex("0442ea6dd9969dd2a61fea1aac7f8e98edcc896c6e55857cc0"
            + "dfbe5d7c61fac88b11811bde328e8a0d12bf01a9d204b523");
    private static final byte[] Z = HEX.parseHex("803d8ab2e5b6e6fca715737c3a82f7ce3c783124f6d51cd0");
    private static final X9ECParameters P192 = SECNamedCurves.getByName("secp192r1");

    @BeforeAll
    static void powerUp() {
        PowerUp.run();
    }

    /**
     * Builds a full key from the curve parameters with the given generator encoding g, so a test
     * can pass a point off the curve; K stays unset.
     */
    private static EcPrivateKey key(byte[] g) {
        EcPrivateKey key = new EcPrivateKey();
        // toByteArray is two's complement and may add a leading zero byte, so p and R can be one
        // byte longer than a field element.
        byte[][] values = {P192.getCurve().getField().getCharacteristic().toByteArray(),
            P192.getCurve().getA().getEncoded(), P192.getCurve().getB().getEncoded(), g, P192.getN().toByteArray(), D};
        key.setFieldFP(values[0], (short) 0, (short) values[0].length);
        key.setA(values[1], (short) 0, (short) values[1].length);
        key.setB(values[2], (short) 0, (short) values[2].length);
        key.setG(values[3], (short) 0, (short) values[3].length);
        key.setR(values[4], (short) 0, (short) values[4].length);
        key.setS(values[5], (short) 0, (short) values[5].length);
        return key;
    }

    private static EcPrivateKey key() {
        return key(P192.getG().getEncoded(false));
    }

    private static short secret(EcKeyAgreement agreement, byte[] point, byte[] out) {
        return agreement.generateSecret(point, (short) 0, (short) point.length, out, (short) 0);
    }

    @Test
    void knownAnswerThroughDhAndDhcWithCofactorOne() throws Exception {
        // The expected secret is SHA-1 of Z, 20 bytes.
        byte[] expected = java.security.MessageDigest.getInstance("SHA-1").digest(Z);
        EcPrivateKey key = key();
        // With cofactor 1 the cofactor mode multiplies by 1, so both algorithms must give the same
        // secret.
        key.setK((short) 1);
        for (byte algorithm : new byte[] {ALG_EC_SVDP_DH, ALG_EC_SVDP_DHC}) {
            EcKeyAgreement agreement = new EcKeyAgreement(algorithm, false);
            agreement.init(key);
            byte[] out = new byte[20];
            assertEquals(20, secret(agreement, Q, out));
            assertArrayEquals(expected, out);
        }
    }

    @Test
    void initRefusals() {
        EcKeyAgreement dh = new EcKeyAgreement(ALG_EC_SVDP_DH, false);
        EcKeyAgreement dhc = new EcKeyAgreement(ALG_EC_SVDP_DHC, false);
        // A PrivateKey that is not an EcPrivateKey is refused as ILLEGAL_VALUE.
        assertEquals(ILLEGAL_VALUE, reason(() -> dh.init(new PrivateKey() { })));
        EcPrivateKey partial = new EcPrivateKey();
        partial.setS(D, (short) 0, (short) D.length);
        // Only S is set and the domain parameters are missing.
        assertEquals(UNINITIALIZED_KEY, reason(() -> dh.init(partial)));
        // A key complete except for K is still uninitialized for the cofactor mode.
        assertEquals(UNINITIALIZED_KEY, reason(() -> dhc.init(key())));
        EcPrivateKey zeroCofactor = key();
        zeroCofactor.setK((short) 0);
        // K = 0 is refused as a bad value rather than a missing one.
        assertEquals(ILLEGAL_VALUE, reason(() -> dhc.init(zeroCofactor)));
        byte[] offCurve = P192.getG().getEncoded(false);
        // Flipping the low bit of the last Y byte moves G off the curve, which init detects.
        offCurve[48] ^= 1;
        assertEquals(ILLEGAL_VALUE, reason(() -> dh.init(key(offCurve))));
    }

    @Test
    void generateSecretRefusals() {
        EcKeyAgreement agreement = new EcKeyAgreement(ALG_EC_SVDP_DH, false);
        byte[] out = new byte[20];
        // generateSecret before init is INVALID_INIT.
        assertEquals(INVALID_INIT, reason(() -> secret(agreement, Q, out)));
        agreement.init(key());
        byte[] notUncompressed = Q.clone();
        notUncompressed[0] = 0x03;
        byte[] offCurve = Q.clone();
        offCurve[48] ^= 1;
        // Forty-eight zero bytes (wrong length, no 0x04), a 0x03 prefix, and a Y with its last bit
        // flipped are each refused as ILLEGAL_VALUE.
        for (byte[] point : new byte[][] {new byte[48], notUncompressed, offCurve}) {
            assertEquals(ILLEGAL_VALUE, reason(() -> secret(agreement, point, out)));
        }
    }

    @Test
    void otherAlgorithmsAndExternalAccessAreRefused() {
        // 3 is neither ALG_EC_SVDP_DH (1) nor ALG_EC_SVDP_DHC (2).
        assertEquals(NO_SUCH_ALGORITHM, reason(() -> new EcKeyAgreement((byte) 3, false)));
        assertEquals(NO_SUCH_ALGORITHM, reason(() -> new EcKeyAgreement(ALG_EC_SVDP_DH, true)));
    }
}
