/*
 * Encrypts and decrypts text with one AES key held in a lazily created singleton; encrypt turns
 * bytes into Base64 cipher text and decrypt reverses both steps. A new Cipher is made on every
 * call, so the shared instance holds only the immutable key spec and concurrent calls share no
 * cipher state. Any GeneralSecurityException is rethrown unchecked, so a bad key or bad padding
 * surfaces as IllegalStateException.
 */
package com.free.vpn.core.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher of the request's BASE and SIGN headers and of the "data" field of request
 * bodies and replies: AES with the app's fixed key, as Base64 text. Both ends use this class.
 */
public final class EncryptUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * The app key (16 bytes, AES-128).
     */
    private static final byte[] APP_KEY = "YOUR_ENCRYPT_KEY".getBytes(UTF_8);

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile EncryptUtil instance;

    private final SecretKeySpec keySpec;

    private EncryptUtil() {
        keySpec = new SecretKeySpec(APP_KEY, "AES");
    }

    public static EncryptUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (EncryptUtil.class) {
                if (instance == null) {
                    instance = new EncryptUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Encrypts the bytes (the callers pass UTF-8 text) and returns Base64 text.
     */
    public String encrypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // PKCS5 padding rounds the input up to the next 16-byte block and adds a full block
            // when the input is already aligned: 16 bytes in give 32 bytes out, which is 44 Base64
            // characters.
            return Base64Encoder.encode(cipher.doFinal(plain));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed: " + e.getMessage(), e);
        }
    }

    /**
     * Decrypts Base64 text written by encrypt and returns the UTF-8 text. Throws on text that is
     * not such a cipher text.
     */
    public String decrypt(String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Text that is not valid Base64 throws IllegalArgumentException from Base64Decoder,
            // which is not caught here; bad padding after decryption throws BadPaddingException,
            // which is.
            return new String(cipher.doFinal(Base64Decoder.decode(cipherText)), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decrypt failed: " + e.getMessage(), e);
        }
    }
}
