/*
 * Lets a key hold the Cipher that decrypts values later given to it.
 */
package javacardx.crypto;

/**
 * A key whose values may arrive encrypted, to be decrypted by its key cipher.
 */
public interface KeyEncryption {

    Cipher getKeyCipher();

    void setKeyCipher(Cipher keyCipher);
}
