/*
 * Carries a short reason code, one of the constants below, which callers and tests read with
 * getReason. throwIt builds and throws the exception in one call, and the message text repeats the
 * code.
 */
package javacard.security;

/**
 * Thrown for crypto refusals; getReason tells which.
 */
public class CryptoException extends RuntimeException {

    public final static short ILLEGAL_VALUE = 1;
    public final static short UNINITIALIZED_KEY = 2;
    public final static short NO_SUCH_ALGORITHM = 3;
    public final static short INVALID_INIT = 4;
    public final static short ILLEGAL_USE = 5;

    private short reason;

    public CryptoException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    public static void throwIt(short reason) throws CryptoException {
        throw new CryptoException(reason);
    }
}
