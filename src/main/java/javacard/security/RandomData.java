package javacard.security;

import com.sun.javacard.crypto.SeededRandomData;

/**
 * RandomData abstract class is the base class for random data generation. The
 * RandomData class extends Object.  <p> Random data generators might produce
 * a sequence completely by algorithmic means or they might generate a random
 * sequence based on some random seed material which is generated externally.
 * <p> To clarify the difference, two algorithms for RandomData are
 * defined.  
 * <p>Algorithms
 * <dl>
 * <dt>ALG_PSEUDO_RANDOM:</dt><dd>A pseudo random number generator.
 * The algorithmic random data generator which requires an externally generated
 * seed.  This seed material is set by the caller.  The seed itself is not
 * visible outside of the sequence generator.  </dd>
 * <dt>ALG_SECURE_RANDOM:</dt><dd>A secure random number generator.  A 
 * secure sequence generator which may or may not require an externally 
 * generated seed.  If so, the seed material is set by the caller.</dd>
 * </dl>
 *
 */

public abstract class RandomData{

    /**
     * The ALG_PSEUDO_RANDOM constant is used to identify the
     * PSEUDO_RANDOM algorithm.
     */
    
    public final static byte ALG_PSEUDO_RANDOM = (byte) 1;

    /**
     * The ALG_SECURE_RANDOM constant is used to identify the
     * SECURE_RANDOM algorithm.
     */
    
    public final static byte ALG_SECURE_RANDOM = (byte) 2;

    /**
     * Protected Constructor is defined so that only the implementation
     * subclasses and the RandomData superclass can create
     * RandomData instances.
     *
     */
     
    protected RandomData() {
        
    }
    
    /**
      * Creates a RandomData object that implements the selected algorithm.
      * Only <code>ALG_PSEUDO_RANDOM</code> is implemented.
      * @param algorithm one of <code>ALG_PSEUDO_RANDOM</code> or
      * <code>ALG_SECURE_RANDOM</code>
      * @return the RandomData object instance of the requested algorithm
      * @exception CryptoException with reason <code> CryptoException.NO_SUCH_ALGORITHM
      * </code> if no such algorithm is implemented.
      */

    public final static RandomData getInstance(byte algorithm)
            throws CryptoException {
            
        // The instance is built as the base type so that one return serves every case. It is never
        // returned as null, because the default branch always throws.
        RandomData instance = null;
        
        // Only ALG_PSEUDO_RANDOM has a case. ALG_SECURE_RANDOM is defined as a constant but falls
        // to the default branch, so asking for it fails with NO_SUCH_ALGORITHM.
        switch (algorithm) {
        case ALG_PSEUDO_RANDOM:
            // The requested algorithm ID is handed to the seeded implementation unchanged. Per
            // setSeed's contract, the caller must supply seed material before generating any data.
            instance = new SeededRandomData(algorithm);
            break;
        default:
            // Any byte other than ALG_PSEUDO_RANDOM, including zero and negative values, ends
            // here. throwIt does not return, so the break that follows is never executed.
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
            break;
        } 
        // This is reached only through the ALG_PSEUDO_RANDOM case, so the returned reference is
        // always a new, non-null object.
        return  instance;     
    }
    
    /**
     * Initializes a RandomData object's seed material.  This method should 
     * only be used with seedable random generator algorithms such as 
     * ALG_PSEUDO_RANDOM.  This method must be invoked specifying the seed material
     * before any other method is called.
     *
     * @param buff array containing the seed material
     * @param offset offset within <code>buff</code> of the first byte of seed material
     * @param length byte length of the seed
     * @exception CryptoException if the preconditions on the parameters are not met
     * @exception CryptoException with the following reason codes:
     *  -  CryptoException.ILLEGAL_VALUE if a reason other than the ones listed here.
     *  -  CryptoException.INVALID_INIT if the implementation does 
     * not allow calling this method.
     */
     
    public abstract void setSeed(byte[] buff, short offset, short length);
    
    /**
     * Generates random data.
     * <p>Causes the RandomData object to generate a set of random bytes
     * and put them in the given byte array.
     * @param buff output buffer.
     * @param offset offset within buffer to write the first byte.
     * @param length number of bytes to return.
     * @exception CryptoException with one of the following reason codes:
     *  -  CryptoException.UNINITIALIZED_KEY if the random number generator is of type 
     *      ALG_PSEUDO_RANDOM and a seed was not set using setSeed().
     *  -  CryptoException.ILLEGAL_VALUE if a reason other than the 
     *     one listed here.
     *  -  CryptoException.INVALID_INIT if the implementation does 
     *  not allow calling this method.
     */

    public abstract void generateData(byte[] buff, short offset, short length) throws CryptoException;   
}
