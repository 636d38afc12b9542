/*
 * Abstract MessageDigest whose subclasses take a saved chaining state and byte count through
 * setInitialDigest. They then continue with update and doFinal as if those bytes had already been
 * digested.
 */
package javacard.security;

/**
 * A MessageDigest that can resume from the state of an earlier, partly digested message.
 */
public abstract class InitializedMessageDigest extends MessageDigest {

    protected InitializedMessageDigest() {
    }

    /**
     * Loads the digest state and the number of bytes digested so far, given big-endian.
     */
    public abstract void setInitialDigest(byte[] initialDigestBuf, short initialDigestOffset, short initialDigestLength,
            byte[] digestedMsgLenBuf, short digestedMsgLenOffset, short digestedMsgLenLength) throws CryptoException;
}
