/*
 * Elliptic-curve Diffie-Hellman key agreement, in a plain or a cofactor variant fixed at
 * construction. init checks an EcPrivateKey and stores it. generateSecret checks the peer's
 * encoded point and copies the private scalar into a scratch buffer. The native layer then
 * computes the shared value, and its SHA-1 hash is returned as the secret. The scratch buffers and
 * the digest are created on first use and kept for later calls.
 */
package com.sun.javacard.crypto;

import com.sun.javacard.impl.NativeMethods;

import javacard.security.CryptoException;
import javacard.security.KeyAgreement;
import javacard.security.MessageDigest;
import javacard.security.PrivateKey;

public class EcKeyAgreement extends KeyAgreement {

    /**
     * Set only by a successful init and null until then, so generateSecret throws INVALID_INIT if
     * init has not run.
     */
    private EcPrivateKey privateKey;
    private byte algorithm;
    private byte[] scalarBuffer;
    private byte[] resultBuffer;
    private Sha1Digest sha1Digest;

    public EcKeyAgreement(byte algorithm, boolean externalAccess) {
        // Only the two SVDP variants are accepted, and only with externalAccess false; any other
        // combination throws NO_SUCH_ALGORITHM.
        if ((algorithm == ALG_EC_SVDP_DH) || (algorithm == ALG_EC_SVDP_DHC)) {
            if (externalAccess) {
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            }
            this.algorithm = algorithm;
        } else {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    public void init(PrivateKey privKey)
            throws CryptoException {
        if (!(privKey instanceof EcPrivateKey)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        EcPrivateKey ecKey = (EcPrivateKey) privKey;
        if (!ecKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }

        // The curve parameters are checked natively before the key is kept; a failed check throws
        // ILLEGAL_VALUE and leaves any earlier key in place.
        if (SecurityNativeMethods.validateDomainParameters(ecKey.domainParameters)) {

            if (algorithm == ALG_EC_SVDP_DHC) {
                if (ecKey.getK() <= 0) {
                    CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
                }
            }

            privateKey = ecKey;
        } else {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
    }

    public short generateSecret(byte[] publicKey, short publicOffset, short publicLength, byte[] secret, short secretOffset)
            throws CryptoException {
        NativeMethods.checkArrayArgs(publicKey, publicOffset, publicLength);
        // The secret buffer must have room for a full 20-byte SHA-1 output before any other check
        // runs.
        NativeMethods.checkArrayArgs(secret, secretOffset, MessageDigest.LENGTH_SHA);

        if (privateKey == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        if (!privateKey.isInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        if (algorithm == ALG_EC_SVDP_DHC) {
            privateKey.getK();
        }
        if (publicKey == null) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        // The encoded point must have an odd length of at least 3 and must start with 0x04; for
        // example, 49 bytes passes and 48 fails.
        if (publicLength % 2 == 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (((short) (publicOffset + publicLength)) > ((short) publicKey.length)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (publicOffset < 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (publicLength < 3) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        if (publicKey[publicOffset] != 0x04) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Both 24-byte buffers are created once and reused; getS writes the scalar into its buffer
        // and returns its length.
        if (scalarBuffer == null) {
            scalarBuffer = new byte[24];
        }
        short scalarLength = privateKey.getS(scalarBuffer, (short) 0);

        if (resultBuffer == null) {
            resultBuffer = new byte[24];
        }

        short resultLength;

        if (algorithm == ALG_EC_SVDP_DH) {
            resultLength = SecurityNativeMethods.ECSVDP_DH(resultBuffer, (short) 0, privateKey.domainParameters,
                    scalarBuffer, scalarLength, publicKey, publicOffset, publicLength);
        } else {
            resultLength = SecurityNativeMethods.ECSVDP_DHC(resultBuffer, (short) 0, privateKey.domainParameters,
                    scalarBuffer, scalarLength, publicKey, publicOffset, publicLength);
        }

        // A result length of zero or less from the native call counts as failure. A positive one
        // is hashed with SHA-1, and the 20-byte hash is returned. Sha1Digest.doFinal resets
        // itself, so the kept digest is ready for the next call.
        if (resultLength > 0) {
            if (sha1Digest == null) {
                sha1Digest = new Sha1Digest(MessageDigest.ALG_SHA);
            }

            return sha1Digest.doFinal(resultBuffer, (short) 0, resultLength, secret, secretOffset);
        }

        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);

        // Never reached, because throwIt always throws, but the compiler still needs a return
        // statement.
        return 0;
    }
}
