package com.sun.javacard.crypto;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Stand-in for the card VM's security natives, so that the library runs off the card. It computes
 * for real: SHA compressions as FIPS 180-4 defines them, random data from the JDK's SHA1PRNG, DES
 * from the JDK, and curve arithmetic from BouncyCastle.
 */
class SecurityNativeMethods {

    private static final int[] SHA256_K = {
        0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
        0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
        0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
        0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
        0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
        0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
        0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
        0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
    };

    /**
     * One SHA-1 compression of the 64-byte block into the 20-byte state in digest.
     */
    static void computeSHABlock(byte[] block, byte[] digest) {
        int[] w = schedule(block, 80);
        for (int t = 16; t < 80; t++) {
            w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
        }
        int[] h = readState(digest, 5);
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = (b & c) | (~b & d);
                k = 0x5a827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ed9eba1;
            } else if (t < 60) {
                f = (b & c) | (b & d) | (c & d);
                k = 0x8f1bbcdc;
            } else {
                f = b ^ c ^ d;
                k = 0xca62c1d6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + k + w[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        addState(digest, h, a, b, c, d, e);
    }

    /**
     * One SHA-256 compression of the 64-byte block into the 32-byte state in digest.
     */
    static void computeSHA256Block(byte[] block, byte[] digest) {
        int[] w = schedule(block, 64);
        for (int t = 16; t < 64; t++) {
            int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
            int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
            w[t] = w[t - 16] + s0 + w[t - 7] + s1;
        }
        int[] h = readState(digest, 8);
        int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], hh = h[7];
        for (int t = 0; t < 64; t++) {
            int t1 = hh + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
                    + ((e & f) ^ (~e & g)) + SHA256_K[t] + w[t];
            int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
                    + ((a & b) ^ (a & c) ^ (b & c));
            hh = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        addState(digest, h, a, b, c, d, e, f, g, hh);
    }

    private static int[] schedule(byte[] block, int rounds) {
        int[] w = new int[rounds];
        ByteBuffer.wrap(block, 0, 64).asIntBuffer().get(w, 0, 16);
        return w;
    }

    private static int[] readState(byte[] digest, int words) {
        int[] h = new int[words];
        ByteBuffer.wrap(digest).asIntBuffer().get(h);
        return h;
    }

    private static void addState(byte[] digest, int[] h, int... working) {
        ByteBuffer out = ByteBuffer.wrap(digest);
        for (int i = 0; i < h.length; i++) {
            out.putInt(h[i] + working[i]);
        }
    }

    /**
     * Fills buffer from the seed, then moves the seed on, so that one seed always gives the same
     * sequence.
     */
    static void generateRandomData(byte[] buffer, short offset, short length, byte[] seed, short seedOffset,
            short seedLength) {
        SecureRandom generator;
        try {
            generator = SecureRandom.getInstance("SHA1PRNG");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Seeded before its first use, SHA1PRNG draws nothing from the system.
        generator.setSeed(Arrays.copyOfRange(seed, seedOffset, seedOffset + seedLength));
        byte[] data = new byte[length];
        generator.nextBytes(data);
        System.arraycopy(data, 0, buffer, offset, length);
        byte[] nextSeed = new byte[seedLength];
        generator.nextBytes(nextSeed);
        System.arraycopy(nextSeed, 0, seed, seedOffset, seedLength);
    }

    /**
     * DES (8-byte key) or triple-DES (16- or 24-byte key) in CBC mode with a zero IV, over whole
     * blocks.
     */
    static void cipherDesCbc(byte[] key, boolean encrypt, byte[] in, short inOffset, short length, byte[] out,
            short outOffset) {
        String algorithm = key.length == 8 ? "DES" : "DESede";
        byte[] keyBytes = key;
        if (key.length == 16) {
            // A two-key triple-DES key is K1 K2 K1.
            keyBytes = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, keyBytes, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/CBC/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, algorithm),
                    new IvParameterSpec(new byte[8]));
            cipher.doFinal(in, inOffset, length, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the curve is not singular (4A^3 + 27B^2 != 0 mod p) and G lies on it.
     */
    static boolean validateDomainParameters(byte[][] domainParameters) {
        BigInteger p = number(domainParameters, 0);
        BigInteger a = number(domainParameters, 1);
        BigInteger b = number(domainParameters, 2);
        BigInteger discriminant = a.pow(3).shiftLeft(2).add(b.pow(2).multiply(BigInteger.valueOf(27)));
        return discriminant.mod(p).signum() != 0 && decode(domainParameters, domainParameters[3]) != null;
    }

    /**
     * Writes the field-sized x-coordinate of s·W at outOffset and returns its length; returns -1
     * when W is not on the curve or the product is the point at infinity.
     */
    static short ECSVDP_DH(byte[] out, short outOffset, byte[][] domainParameters, byte[] s, short sLength,
            byte[] publicKey, short publicOffset, short publicLength) {
        return agree(out, outOffset, domainParameters, new BigInteger(1, Arrays.copyOf(s, sLength)), publicKey,
                publicOffset, publicLength);
    }

    /**
     * As ECSVDP_DH in IEEE 1363's compatibility mode: with t = K^-1 · s mod R, the x-coordinate
     * of K·t·W.
     */
    static short ECSVDP_DHC(byte[] out, short outOffset, byte[][] domainParameters, byte[] s, short sLength,
            byte[] publicKey, short publicOffset, short publicLength) {
        BigInteger r = number(domainParameters, 4);
        BigInteger k = number(domainParameters, 5);
        BigInteger t = k.modInverse(r).multiply(new BigInteger(1, Arrays.copyOf(s, sLength))).mod(r);
        return agree(out, outOffset, domainParameters, k.multiply(t), publicKey, publicOffset, publicLength);
    }

    private static short agree(byte[] out, short outOffset, byte[][] domainParameters, BigInteger scalar,
            byte[] publicKey, short publicOffset, short publicLength) {
        ECPoint w = decode(domainParameters, Arrays.copyOfRange(publicKey, publicOffset, publicOffset + publicLength));
        if (w == null) {
            return -1;
        }
        ECPoint product = w.multiply(scalar).normalize();
        if (product.isInfinity()) {
            return -1;
        }
        byte[] x = product.getAffineXCoord().getEncoded();
        System.arraycopy(x, 0, out, outOffset, x.length);
        return (short) x.length;
    }

    /**
     * The point on the key's curve, or null when the encoding is off or the point is not on it.
     */
    private static ECPoint decode(byte[][] domainParameters, byte[] encoded) {
        BigInteger k = domainParameters[5] == null ? null : number(domainParameters, 5);
        try {
            ECCurve curve = new ECCurve.Fp(number(domainParameters, 0), number(domainParameters, 1),
                    number(domainParameters, 2), number(domainParameters, 4), k);
            return curve.decodePoint(encoded);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BigInteger number(byte[][] domainParameters, int index) {
        return new BigInteger(1, domainParameters[index]);
    }
}
