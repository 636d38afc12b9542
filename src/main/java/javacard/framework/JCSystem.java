/*
 * Hands out ordinary zero-filled arrays of the requested length. The event argument is accepted by
 * each factory and never read.
 */
package javacard.framework;

/**
 * Transient array factory. Nothing selects or deselects here, so the arrays are plain new ones.
 */
public final class JCSystem {

    /**
     * The only event constant; the factories ignore it.
     */
    public final static byte CLEAR_ON_DESELECT = (byte) 2;

    public static byte[] makeTransientByteArray(short length, byte event) {
        return new byte[length];
    }

    public static boolean[] makeTransientBooleanArray(short length, byte event) {
        return new boolean[length];
    }

    public static short[] makeTransientShortArray(short length, byte event) {
        return new short[length];
    }
}
