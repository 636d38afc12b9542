package javacard.security;

/**
 * Base type of all keys.
 */
public interface Key {
}
