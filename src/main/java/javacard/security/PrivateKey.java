package javacard.security;

/**
 * Base type of private keys.
 */
public interface PrivateKey extends Key {
}
