package com.sun.javacard.impl;

/**
 * Stand-in for the card VM's native methods, so that the library runs off the card. It does in
 * plain Java what the VM does for its callers.
 */
public class NativeMethods {

    /**
     * Throws NullPointerException for a null array and ArrayIndexOutOfBoundsException for a
     * negative offset or length or a range past the end.
     */
    public static void checkArrayArgs(byte[] array, short offset, short length) {
        if (array == null) {
            throw new NullPointerException();
        }
        if (offset < 0 || length < 0 || offset + length > array.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * On the card this marks the array for the firewall. There is no firewall here, so there is
     * nothing to do.
     */
    public static void setJCREentry(byte[] array, boolean temporary) {
    }
}
