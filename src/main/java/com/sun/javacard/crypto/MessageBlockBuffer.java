/*
 * Fixed-capacity byte queue used as the SHA block buffer. Bytes are appended at the end. count and
 * end are kept as shorts in two-byte clear-on-deselect arrays. Every method here moves count and
 * end together, so both equal the number of stored bytes.
 */
package com.sun.javacard.crypto;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;

public class MessageBlockBuffer {

    /**
     * data is clear-on-deselect as well, so deselecting empties the queue and its contents.
     */
    protected byte[] data = null;
    protected byte[] count;
    protected byte[] end;

    public MessageBlockBuffer(short size) {

        data = JCSystem.makeTransientByteArray(size, JCSystem.CLEAR_ON_DESELECT);
        count = JCSystem.makeTransientByteArray((short) 2, JCSystem.CLEAR_ON_DESELECT);
        end = JCSystem.makeTransientByteArray((short) 2, JCSystem.CLEAR_ON_DESELECT);

    }

    /**
     * There is no capacity check: appending past data.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public void append(byte value) {
        short t_end = Util.getShort(end, (short) 0);

        data[t_end] = value;

        t_end += 1;
        Util.setShort(end, (short) 0, t_end);

        short t_count = Util.getShort(count, (short) 0);
        t_count += 1;
        Util.setShort(count, (short) 0, t_count);
    }

    /**
     * Removes from the front by shifting the remaining count-1 bytes down, so the cost grows with
     * count. An empty queue throws ILLEGAL_USE.
     */
    public byte removeFirst() throws CryptoException {

        short t_count = Util.getShort(count, (short) 0);

        if (t_count == 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_USE);
        }

        byte first = data[0];

        // shift all elements left by one
        for (short i = 0; i < t_count - 1; ++i) {
            data[i] = data[(short) (i + 1)];
        }

        t_count -= (short) 1;
        Util.setShort(count, (short) 0, t_count);

        short t_end = Util.getShort(end, (short) 0);
        t_end -= 1;

        Util.setShort(end, (short) 0, t_end);
        return first;
    }

    /**
     * Copies count bytes into out starting at index 0; out must be at least that long.
     */
    public void copyTo(byte[] out) {
        short t_count = Util.getShort(count, (short) 0);
        for (short i = 0; i < t_count; ++i) {
            out[i] = data[i];
        }
    }

    public short getCount() {
        return Util.getShort(count, (short) 0);
    }

    /**
     * Zeros the whole array rather than only the stored bytes, so earlier block contents do not
     * carry over.
     */
    public void clear() {
        for (short i = 0; i < data.length; ++i) {
            data[i] = 0;
        }
        Util.setShort(count, (short) 0, (short) 0);
        Util.setShort(end, (short) 0, (short) 0);
    }

    /**
     * Performs xor data & vec and writes result to data. The length of vec
     * must equal the number of stored bytes.
     */
    public void xorWith(byte[] vec) throws CryptoException {
        if (vec.length != Util.getShort(count, (short) 0)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }
        for (short i = 0; i < vec.length; ++i) {
            data[i] ^= vec[i];
        }
    }
}
