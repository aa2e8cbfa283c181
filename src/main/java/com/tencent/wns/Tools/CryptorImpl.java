/*
 * Encryption and decryption of byte arrays with no key state in the object: each call receives its
 * key and builds its own Cipher, so only the shared SecureRandom outlives a call, and decrypt
 * relies on encrypt's layout.
 */
package com.tencent.wns.Tools;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one cipher behind Cryptor and the sign-in cryptor: AES-128/CBC/PKCS5 under a 16-byte key,
 * output = 16-byte random IV followed by the ciphertext.
 */
public class CryptorImpl {

    private static final SecureRandom RANDOM = new SecureRandom();

    public byte[] encrypt(byte[] data, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = c.doFinal(data);
        // Example: 20 bytes of data pad to 32 bytes of ciphertext, so the output is 48 bytes.
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Input shorter than 16 bytes makes IvParameterSpec throw; a wrong key or altered bytes
        // usually end in a padding failure from doFinal.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return c.doFinal(data, 16, data.length - 16);
    }
}
