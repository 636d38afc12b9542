package javacard.security;

import com.sun.javacard.crypto.Sha1Digest;
import com.sun.javacard.crypto.Sha256Digest;

/**
 * MessageDigest abstract class is the base class for Message Digest classes.
 * A Message Digest is used to generate a fixed length digest of arbitrary
 * length input data.  The MessageDigest class extends Object. 
 *
 */

public abstract class MessageDigest {
    /**
     * The ALG_SHA constant is used to identify the SHA-1 message digest
     * algorithm.
     */
    
    public final static byte ALG_SHA = (byte) 0x01;
    
    /**
     * The ALG_MD5 constant is used to identify the MD5 message digest
     * algorithm.
     */
    
    public final static byte ALG_MD5 = (byte) 0x02;

    /**
     * The ALG_RIPEMD160 constant is used to identify the RIPEMD-160 message
     * digest algorithm.
     */
    
    public final static byte ALG_RIPEMD160 = (byte) 0x03;

    /**
     * The ALG_SHA_256 constant is used to identify the SHA-256 message digest
     * algorithm.
     */
    
    public final static byte ALG_SHA_256 = (byte) 0x04;
    
    /**
     * The ALG_SHA_384 constant is used to identify the SHA-384 message digest
     * algorithm.
     */
    
    public final static byte ALG_SHA_384 = (byte) 0x05;
    
    /**
     * The ALG_SHA_512 constant is used to identify the SHA-512 message digest
     * algorithm.
     */
    
    public final static byte ALG_SHA_512 = (byte) 0x06;
    
    /* number of bytes in hash of SHA */
    public final static byte LENGTH_SHA = (byte) 20;

    /* number of bytes in hash of MD5 */
    public final static byte LENGTH_MD5 = (byte) 16;

    /* number of bytes in hash of RIPEMD160 */
    public final static byte LENGTH_RIPEMD160 = (byte) 20;
    
    /* number of bytes in hash of SHA-256 */
    public final static byte LENGTH_SHA_256 = (byte) 32;
    
    /* number of bytes in hash of SHA-384 */
    public final static byte LENGTH_SHA_384 = (byte) 48;
    
    /* number of bytes in hash of SHA-512  */
    public final static byte LENGTH_SHA_512 = (byte) 64;
    
    /**
     * protected Constructor is defined so that only the implementation
     * subclasses and the MessageDigest superclass can create
     * MessageDigest instances.
     *
     */
     
    protected MessageDigest() {
        
    }
    
    /**
     * Creates a MessageDigest object that implements the selected algorithm.
     * Only ALG_SHA and ALG_SHA_256 are implemented.
     * Also see algorithm constants in this class.
     * @param algorithm the desired message digest algorithm
     * @param externalAccess - <code>true</code> requests an instance that
     * is shared among multiple applet instances; this is not supported.
     * @return the MessageDigest object instance of the requested algorithm
     * @exception CryptoException with the following reason codes:
     *  -  <code> CryptoException.NO_SUCH_ALGORITHM </code> if no
     * such algorithm is implemented or <code>externalAccess</code> is
     * <code>true</code>.
     */

    public final static MessageDigest getInstance(byte algorithm, boolean externalAccess)
            throws CryptoException {
            
        // The externalAccess check runs before the algorithm is looked up, so a true flag fails
        // with NO_SUCH_ALGORITHM even for SHA-1 or SHA-256, and no digest object is created.
        if (externalAccess)
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            
        // This stays null only on the default path, where throwIt always throws, so callers never
        // receive null.
        MessageDigest instance = null;
     
        // Only two of the six algorithm IDs defined above have a case here. Any other byte value
        // goes to the default branch.
        switch (algorithm) {
        case ALG_SHA:
            // The requested ID is passed through to the implementation unchanged.
            instance = new Sha1Digest(algorithm);
            break;
        case ALG_SHA_256:
            instance = new Sha256Digest(algorithm);
            break;
        // ALG_MD5, ALG_RIPEMD160, ALG_SHA_384 and ALG_SHA_512 land here with NO_SUCH_ALGORITHM.
        // The break after throwIt is never reached.
        default:
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            break;
        } 
        // This is reached only after one of the two cases above, so instance is non-null here.
        return instance;    
    }

    /**
     * Creates an InitializedMessageDigest object for the selected algorithm,
     * with the same checks as <code>getInstance</code>.
     */

    public final static InitializedMessageDigest getInitializedMessageDigestInstance(byte algorithm, boolean externalAccess)
            throws CryptoException {
            
        // The checks run in the same order as in getInstance. A true externalAccess is rejected
        // before the algorithm is examined.
        if (externalAccess)
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            
        MessageDigest instance = null;
     
        // This switch repeats the one in getInstance. Add or remove an algorithm in both places,
        // or the two factories will accept different IDs.
        switch (algorithm) {
        case ALG_SHA:
            instance = new Sha1Digest(algorithm);
            break;
        case ALG_SHA_256:
            instance = new Sha256Digest(algorithm);
            break;
        default:
            // Unsupported IDs, including the defined but unimplemented ones, are rejected here
            // with NO_SUCH_ALGORITHM.
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            break;
        } 
        // The cast succeeds only if the chosen class is an InitializedMessageDigest. Any class
        // added to the switch above must be one too, or this line throws ClassCastException
        // instead of a CryptoException.
        return (InitializedMessageDigest)instance;    
    }
    
    /**
     * Returns the algorithm ID of the MessageDigest object. 
     * @return the algorithm ID of the MessageDigest object.
     */
    
    public abstract byte getAlgorithm();
    
    /** 
     * Returns the length in bytes of the message digest of the input data.
     * <P>
     * @return the length of the message digest of the input data.
     */

    public abstract byte getLength();
    
    /**
     * Generates the hash of all/last input data bytes.
     * <p>Before calling this method the caller can clear the MessageDigest 
     * object state by calling the reset() method. If this MessageDigest object
     * is reset using the reset() method then only the <code>inBuff</code> input 
     * data bytes are input to the hash function;
     *  otherwise all the <code>inBuff</code> input 
     * data bytes as well as all the data bytes since the
     * last digest generation are input to generate the resultant hash.
     * <P>This method completes the hash computation, puts the hash output in 
     * <code>outBuff</code> and resets the MessageDigest object state.
     * @param inBuff input buffer of data to be included in the hash input.
     * @param inOffset offset into input buffer at which to begin.
     * @param inLength byte length of input data to include in hash input.
     * @param outBuff output buffer for the hash of input
     * @param outOffset offset into outBuff at which the resultant hash will begin.
     * @return number of bytes of hash output in outBuff.
     */

    public abstract short doFinal(byte[] inBuff, short inOffset, short inLength,                          byte[] outBuff, short outOffset);
    
    /**
     * Accumulates a hash of the input data.
     * <p>Before calling this method the caller can clear the MessageDigest 
     * object state by calling the reset() method.
     * @param inBuff input buffer of the data to be included in the hash input.
     * @param inOffset offset into input buffer at which to begin including data.
     * @param inLength byte length of input to include in accumulated hash.
     */

    public abstract void update(byte[] inBuff, short inOffset, short inLength);

    /**
     * Resets the MessageDigest object to the initial state for further use.
     * This can be used to halt previous hash accumulation or reset state after 
     * doFinal().
     */
    
    public abstract void reset();
    
}
