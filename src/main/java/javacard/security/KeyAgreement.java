/*
 * Declares the agreement contract: a subclass reports its algorithm, takes a private key in init,
 * then derives secrets with generateSecret. The two constants select plain or cofactor EC
 * Diffie-Hellman.
 */
package javacard.security;

/**
 * Base class for key agreement: a secret from one's own private key and the other party's public
 * data.
 */
public abstract class KeyAgreement {

    public final static byte ALG_EC_SVDP_DH = (byte) 1;
    public final static byte ALG_EC_SVDP_DHC = (byte) 2;

    protected KeyAgreement() {
    }

    public abstract byte getAlgorithm();

    public abstract void init(PrivateKey privKey) throws CryptoException;

    /**
     * Returns the number of secret bytes written at secretOffset.
     */
    public abstract short generateSecret(byte[] publicData, short publicOffset, short publicLength, byte[] secret,
            short secretOffset) throws CryptoException;
}
