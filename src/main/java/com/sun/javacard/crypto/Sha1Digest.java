package com.sun.javacard.crypto;

import com.sun.javacard.impl.NativeMethods;

import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;

/**
 * SHA-1 digest held in transient arrays: a running state, one 64-byte block and a 64-bit byte
 * count.
 */
public class Sha1Digest extends ShaDigestBase {

    /**
     * Cleared on deselect. Once it is false, the next update or doFinal calls reset, so the state
     * is reloaded from the start constants.
     */
    private boolean[] initializedFlag;
    /**
     * Message length in bytes as four 16-bit fragments, least significant first. It becomes a bit
     * count only at padding time.
     */
    private short[] lengthCounter;

    private byte[] digest = JCSystem.makeTransientByteArray(LENGTH_SHA, JCSystem.CLEAR_ON_DESELECT);
    private MessageBlockBuffer messageBlock;
    private static byte[] initialDigestConstants;

    /**
     * initConstants must have run first, since reset copies the start constants.
     */
    public Sha1Digest(byte algorithm) throws CryptoException {
        super(algorithm);
        initializedFlag = JCSystem.makeTransientBooleanArray((short) 1, JCSystem.CLEAR_ON_DESELECT);
        lengthCounter = JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_DESELECT);
        messageBlock = new MessageBlockBuffer((short) 64);

        reset();
    }

    public void setInitialDigest(byte[] initialDigestBuf, short initialDigestOffset, short initialDigestLength,
            byte[] digestedMsgLenBuf, short digestedMsgLenOffset, short digestedMsgLenLength) throws CryptoException {
        NativeMethods.checkArrayArgs(initialDigestBuf, initialDigestOffset, LENGTH_SHA);

        // The initial state must be exactly 20 bytes. The given length must be nonzero, a multiple
        // of 64 bytes and below 2^61 bytes.
        if (initialDigestLength != LENGTH_SHA) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Sprawdzenie czy liczba bitow jest wielokrotnoscia 64 bytow.
        if ((short) (digestedMsgLenBuf[(short) (digestedMsgLenOffset + digestedMsgLenLength - 1)] & (short) 0x003F) != 0) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Sprawdzenie czy wprowadzone liczba przetworzonych bitow wynosi 0.
        boolean zero = true;
        for (short i = digestedMsgLenOffset; i < (short) (digestedMsgLenOffset + digestedMsgLenLength); i++) {
            if (digestedMsgLenBuf[i] != 0) {
                zero = false;
            }
        }
        if (zero) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // sprawdzenie czy rozmiar jest mniej niz 2^61
        if (!ShaDigestBase.isValidLengthEncoding(digestedMsgLenBuf, digestedMsgLenOffset, digestedMsgLenLength)) {
            CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
        }

        // Reset first so no buffered bytes or old count survive; the copy then replaces the start
        // constants.
        reset();
        Util.arrayCopyNonAtomic(initialDigestBuf, initialDigestOffset, digest, (short) 0, initialDigestLength);

        short i = 0;
        short j = 0;

        // tutaj pierwszy bajt wskazuje na najstarrsza czesc w wyrazie
        for (i = (short) (digestedMsgLenOffset + digestedMsgLenLength - (short) 1), j = 0;
                (short) (i - 1) >= digestedMsgLenOffset && j < (short) lengthCounter.length; i -= 2, j++) {
            // Bytes are read in pairs from the least significant end. The low byte is masked so
            // its sign extension cannot spill into the high byte. For example, {0x01, 0x00, 0x40}
            // at the offset gives fragment 0 = 0x0040 and, through the odd-byte step below,
            // fragment 1 = 0x0001.
            lengthCounter[j] = (short) digestedMsgLenBuf[(short) (i - (short) 1)];

            lengthCounter[j] = (short) (lengthCounter[j] << 8);
            lengthCounter[j] |= ((short) digestedMsgLenBuf[i] & (short) 0x00FF);
        }

        // An odd length leaves the most significant byte unpaired at the offset.
        if (i == digestedMsgLenOffset && j < (short) lengthCounter.length) {
            lengthCounter[j] = (short) ((short) digestedMsgLenBuf[i] & (short) 0x00FF);
        }
    }

    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {

        // Zero-length input skips the check, so inBuff may then be null.
        if (inLength != 0) {
            NativeMethods.checkArrayArgs(inBuff, inOffset, inLength);
        }

        NativeMethods.checkArrayArgs(outBuff, outOffset, LENGTH_SHA);

        if (!initializedFlag[0]) {
            reset();
        }

        short length = inLength;
        short i = inOffset;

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

        // Padding needs 0x80 plus 8 length bytes. With fewer than 56 bytes buffered, both fit in
        // this block; for example, 55 + 1 + 8 = 64.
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

                // Fragments are written most significant first, giving the big-endian 64-bit bit
                // length in bytes 56 to 63.
                messageBlock.append((byte) (lengthCounter[j] >> 8));
                messageBlock.append((byte) (lengthCounter[j]));
            }
            processBlock(messageBlock);
            Util.arrayCopy(digest, (short) 0, outBuff, outOffset, (short) digest.length);
        } else {
            // length does not fit: this block ends with 1 and 0's,
            // a new block holds 0's and the message length
            messageBlock.append((byte) 0x80);

            while (messageBlock.getCount() < (short) 64) {
                messageBlock.append((byte) 0x00);
            }

            processBlock(messageBlock);

            Util.arrayCopy(digest, (short) 0, outBuff, outOffset, (short) digest.length);

            // reset message block
            messageBlock.clear();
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

        // Leaves the object ready for a new message.
        reset();
        return (short) digest.length;
    }

    public void update(byte[] inBuff, short inOffset, short inLength) {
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
        ShaDigestBase.addToByteCount(lengthCounter, inLength);
    }

    /**
     * Clears the instance block, which is the one every caller passes, so the next append starts
     * at index 0.
     */
    protected void processBlock(MessageBlockBuffer block) {
        SecurityNativeMethods.computeSHABlock(block.data, digest);

        messageBlock.clear();
    }

    public byte getLength() {
        return LENGTH_SHA;
    }

    /**
     * Zeroes the count, empties the block, loads the start constants and sets the flag.
     */
    public void reset() {
        for (short i = 0; i < (short) lengthCounter.length; ++i) {
            lengthCounter[i] = 0;
        }

        messageBlock.clear();
        Util.arrayCopyNonAtomic(initialDigestConstants, (short) 0, digest, (short) 0, LENGTH_SHA);

        initializedFlag[0] = true;
    }

    /**
     * Must run before any Sha1Digest is built. The table is shared by all instances.
     */
    public static void initConstants() {
        initialDigestConstants = new byte[]{
            (byte) 0x67, (byte) 0x45, (byte) 0x23, (byte) 0x01,
            (byte) 0xef, (byte) 0xcd, (byte) 0xab, (byte) 0x89,
            (byte) 0x98, (byte) 0xba, (byte) 0xdc, (byte) 0xfe,
            (byte) 0x10, (byte) 0x32, (byte) 0x54, (byte) 0x76,
            (byte) 0xc3, (byte) 0xd2, (byte) 0xe1, (byte) 0xf0
        };
        NativeMethods.setJCREentry(initialDigestConstants, false);
    }
}
