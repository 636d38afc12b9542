/*
 * SHA-256 digest that buffers input in a 64-byte block and passes each full block to a native
 * compression routine, which updates the running digest in place. The total byte count is tracked
 * as four 16-bit fragments, least significant first. update feeds data. doFinal feeds the last
 * data, appends the 0x80 byte, zeros and the bit length, then resets. setInitialDigest resumes
 * from a caller-supplied intermediate state. State lives in clear-on-deselect transient arrays.
 * initConstants must run before any instance is built, because reset copies from its table.
 */
package com.sun.javacard.crypto;

import com.sun.javacard.impl.NativeMethods;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.MessageDigest;

/**
 *
 * Sha256Digest object that creates per object Message Block Buffer.
 *
 */
public class Sha256Digest extends ShaDigestBase {

    /**
     * Clears to false on deselect, so the next update or doFinal resets before it uses the other
     * transient state.
     */
    private boolean[] initializedFlag;
    /**
     * Number of bytes hashed so far. The four shorts give 64 bits, with fragment 0 the least
     * significant.
     */
    private short[] lengthCounter;
    private byte[] digest = JCSystem.makeTransientByteArray(LENGTH_SHA_256, JCSystem.CLEAR_ON_DESELECT);
    private MessageBlockBuffer messageBlock;
    private static byte[] initialDigestConstants;

    public Sha256Digest(byte algorithm) throws CryptoException {
        // The base always records ALG_SHA_256, whatever argument is passed.
        super(MessageDigest.ALG_SHA_256);

        this.initializedFlag = JCSystem.makeTransientBooleanArray((short) 1, JCSystem.CLEAR_ON_DESELECT);

        this.lengthCounter = JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_DESELECT);
        this.messageBlock = new MessageBlockBuffer((short) 64);

        reset();
    }

    public void setInitialDigest(byte[] initializedDigest, short initializedDigestOffset, short initializedDigestLength,
            byte[] msgLength, short msgLengthOffset, short msgLengthLength) throws CryptoException {

        NativeMethods.checkArrayArgs(initializedDigest, initializedDigestOffset, LENGTH_SHA_256);

        if (initializedDigestLength != LENGTH_SHA_256) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Sprawdzenie czy liczba bitow jest wielokrotnoscia 64 bytow.
        if ((short) (msgLength[(short) (msgLengthOffset + msgLengthLength - (short) 1)] & (short) 0x003F) != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Sprawdzenie czy wprowadzone liczba przetworzonych bitow wynosi 0.
        boolean zero = true;
        for (short i = msgLengthOffset; i < (short) (msgLengthOffset + msgLengthLength); i++) {
            if (msgLength[i] != 0) {
                zero = false;
                break;
            }
        }
        // An all-zero length is rejected, so a resumed state always stands for at least one
        // processed block.
        if (zero) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // sprawdzenie czy rozmiar jest mniej niz 2^61
        if (!ShaDigestBase.isValidLengthEncoding(msgLength, msgLengthOffset, msgLengthLength)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // reset runs before the copy, so the counter and block are cleared and the initial
        // constants it loads are then overwritten by the caller's digest.
        reset();
        Util.arrayCopyNonAtomic(initializedDigest, initializedDigestOffset, digest, (short) 0, initializedDigestLength);

        // With a length field longer than 8 bytes, the loop leaves the upper bytes unread;
        // isValidLengthEncoding has already required them to be zero.
        short i = 0;
        short j = 0;

        // tutaj pierwszy bajt wskazuje na najstarrsza czesc w wyrazie 
        for (i = (short) (msgLengthOffset + msgLengthLength - (short) 1), j = 0; (short) (i - 1) >= msgLengthOffset
                && j < (short) lengthCounter.length; i -= 2, j++) {
            // Pairs are read from the least significant end, and the mask on the low byte stops
            // its sign extension. For example, {0x00, 0x02, 0x00} at the offset gives
            // fragment 0 = 0x0200 and fragment 1 = 0x0000.
            lengthCounter[j] = (short) msgLength[(short) (i - (short) 1)];

            lengthCounter[j] = (short) (lengthCounter[j] << 8);
            lengthCounter[j] |= ((short) msgLength[i] & (short) 0x00FF);
        }

        // odd length: the remaining most significant byte
        if (i == msgLengthOffset && j < (short) lengthCounter.length) {
            lengthCounter[j] = (short) ((short) msgLength[i] & (short) 0x00FF);
        }
    }

    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        NativeMethods.checkArrayArgs(inBuff, inOffset, inLength);
        NativeMethods.checkArrayArgs(outBuff, outOffset, LENGTH_SHA_256);

        if (!initializedFlag[0]) {
            reset();
        }

        short length = inLength;
        short i = inOffset;

        // Each block is compressed as soon as it holds 64 bytes, so at most 63 bytes remain when
        // padding starts.
        while (length > 0) {
            messageBlock.append(inBuff[i]);
            ++i;
            --length;

            if ((short) 64 == messageBlock.getCount()) {
                processBlock(messageBlock);
            }
        }

        // update the message length counter
        ShaDigestBase.addToByteCount(lengthCounter, inLength);

        // Eight length bytes must fit after the 0x80 byte. With up to 55 bytes left, the padding
        // fits in this block; with 56 to 63, it spills into a second block. For example, 3 bytes
        // left gives 0x80 at index 3, zeros up to index 55 and the length in indexes 56 to 63.
        if (messageBlock.getCount() < (short) 56) {
            // last message block contain 1 ending with 0's and message lenght
            messageBlock.append((byte) 0x80);

            while (messageBlock.getCount() < (short) 56) {
                messageBlock.append((byte) 0x00);
            }

            // Body bit size
            ShaDigestBase.shiftLengthLeft3(lengthCounter);

            //tutaj bits length mam juz wpisane jakby od konca
            for (short j = (short) (lengthCounter.length - (short) 1); j >= 0; --j) {

                // After shiftLengthLeft3 turns bytes into bits, fragments are written from index 3
                // down to 0, high byte first. This gives the 8-byte big-endian bit length that
                // ends the block.
                messageBlock.append((byte) (lengthCounter[j] >> 8));
                messageBlock.append((byte) (lengthCounter[j]));
            }
            processBlock(messageBlock);
            Util.arrayCopy(digest, (short) 0, outBuff, outOffset, (short) digest.length);
        } else {
            // length does not fit: this block ends with 1 and 0's,
            // a new block holds 0's and the message length
            messageBlock.append((byte) 0x80);

            // Zeros fill the rest of this block after the 0x80 byte, because the length needs a
            // block of its own.
            while (messageBlock.getCount() < (short) 64) {
                messageBlock.append((byte) 0x00);
            }

            processBlock(messageBlock);

            Util.arrayCopy(digest, (short) 0, outBuff, outOffset, (short) digest.length);

            // reset message block
            messageBlock.clear();
            // The second block holds only zeros and the 8-byte length.
            while (messageBlock.getCount() < (short) 56) {
                messageBlock.append((byte) 0x00);
            }
            // Body bit size
            ShaDigestBase.shiftLengthLeft3(lengthCounter);

            //tutaj bits length mam juz wpisane jakby od konca
            for (short j = (short) (lengthCounter.length - (short) 1); j >= 0; --j) {
                messageBlock.append((byte) (lengthCounter[j] >> 8));
                messageBlock.append((byte) (lengthCounter[j]));
            }

            processBlock(messageBlock);
            Util.arrayCopy(digest, (short) 0, outBuff, outOffset, (short) digest.length);
        }

        // Resetting after output means the next call starts a new message from the initial
        // constants.
        reset();
        return (short) digest.length;
    }

    public void update(byte[] inBuff, short inOffset, short inLength) {

        // A zero-length update returns before the argument check and changes no state.
        if (inLength == 0) {
            return;
        }

        NativeMethods.checkArrayArgs(inBuff, inOffset, inLength);

        if (!initializedFlag[0]) {
            reset();
        }

        for (short i = 0; i < inLength; ++i) {
            messageBlock.append(inBuff[(short) (inOffset + i)]);

            if ((short) 64 == messageBlock.getCount()) {
                processBlock(messageBlock);
            }
        }
        // addToByteCount throws ILLEGAL_USE once the total reaches 2^61 bytes, after the data has
        // already been absorbed into the block and digest.
        ShaDigestBase.addToByteCount(lengthCounter, inLength);
    }

    /**
     * Compression reads block.data and writes the updated state into digest. The messageBlock
     * field, the only block ever passed here, is then cleared for the next 64 bytes.
     */
    protected void processBlock(MessageBlockBuffer block) {
        SecurityNativeMethods.computeSHA256Block(block.data, digest);
        messageBlock.clear();
    }

    public byte getLength() {
        return LENGTH_SHA_256;
    }

    /**
     * Copies from the static table, so it throws NullPointerException if initConstants has not
     * run.
     */
    public void reset() {
        for (short i = 0; i < (short) lengthCounter.length; ++i) {
            lengthCounter[i] = 0;
        }

        messageBlock.clear();

        Util.arrayCopyNonAtomic(initialDigestConstants, (short) 0, digest, (short) 0, LENGTH_SHA_256);

        initializedFlag[0] = true;
    }

    /**
     * Builds the 32-byte initial state table that every reset copies into digest.
     */
    public static void initConstants() {
        initialDigestConstants = new byte[]{
            (byte) 0x6a, (byte) 0x09, (byte) 0xe6, (byte) 0x67,
            (byte) 0xbb, (byte) 0x67, (byte) 0xae, (byte) 0x85,
            (byte) 0x3c, (byte) 0x6e, (byte) 0xf3, (byte) 0x72,
            (byte) 0xa5, (byte) 0x4f, (byte) 0xf5, (byte) 0x3a,
            (byte) 0x51, (byte) 0x0e, (byte) 0x52, (byte) 0x7f,
            (byte) 0x9b, (byte) 0x05, (byte) 0x68, (byte) 0x8c,
            (byte) 0x1f, (byte) 0x83, (byte) 0xd9, (byte) 0xab,
            (byte) 0x5b, (byte) 0xe0, (byte) 0xcd, (byte) 0x19
        };
        NativeMethods.setJCREentry(initialDigestConstants, false);
    }
}
