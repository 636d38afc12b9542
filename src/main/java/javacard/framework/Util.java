/*
 * Copies byte ranges and reads and writes 16-bit values high byte first. Each method returns the
 * next offset so calls can be chained.
 */
package javacard.framework;

/**
 * Array copies and big-endian short access.
 */
public class Util {

    /**
     * Returns destOff + length.
     */
    public static final short arrayCopy(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        System.arraycopy(src, srcOff, dest, destOff, length);
        return (short) (destOff + length);
    }

    /**
     * Without transactions the copy is the same as arrayCopy.
     */
    public static final short arrayCopyNonAtomic(byte[] src, short srcOff, byte[] dest, short destOff, short length) {
        return arrayCopy(src, srcOff, dest, destOff, length);
    }

    public static final short getShort(byte[] bArray, short bOff) {
        // The low byte is masked to 0..255 so its sign does not spread into the high byte; {0x12,
        // 0xF0} gives 0x12F0.
        return (short) ((bArray[bOff] << 8) | (bArray[(short) (bOff + 1)] & 0xFF));
    }

    /**
     * Returns bOff + 2.
     */
    public static final short setShort(byte[] bArray, short bOff, short sValue) {
        bArray[bOff] = (byte) (sValue >> 8);
        bArray[(short) (bOff + 1)] = (byte) sValue;
        return (short) (bOff + 2);
    }
}
