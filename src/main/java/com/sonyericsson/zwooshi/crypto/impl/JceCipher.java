package com.sonyericsson.zwooshi.crypto.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Underlying implementation that uses java security based ciphers (the JCE).
 */
public abstract class JceCipher extends VersionedCipher {
    /** logger */
    private static final Logger log = 
        LoggerFactory.getLogger(JceCipher.class);
    /** The raw cipher key. */
    private byte[] key;
    /** the JCE transformation */
    private String transformation;
    /** algorithm */
    private String algorithm;

    /**
     * Setup cipher.
     * 
     * @param key
     *            The raw cipher key.
     * @param transformation
     *            The {@link Cipher} transformation, e.g.
     *            "AES/CBC/PKCS5Padding".
     * @param algorithm
     *            The algorithm, e.g. "AES".
     */
    public JceCipher(final byte[] key, final String transformation,
            final String algorithm) {
        super();
        this.key = key.clone();
        this.transformation = transformation;
        this.algorithm = algorithm;
    }

    /**
     * Create a new Cipher.
     * <p>
     * Checked exceptions are wrapped in a {@link RuntimeException}.
     * 
     * @param ivSpec
     *            The initialization vector.
     * @param mode
     *            The {@link Cipher} mode, e.g.
     *            {@link Cipher#DECRYPT_MODE} or {@link Cipher#ENCRYPT_MODE}
     * 
     * @return The cipher.
     * 
     * @throws RuntimeException
     *             If {@link InvalidAlgorithmParameterException},
     *             {@link InvalidKeyException}, {@link NoSuchAlgorithmException}
     *             or {@link NoSuchPaddingException} occur.
     * 
     */
    protected final Cipher createCipher(final IvParameterSpec ivSpec,
            final int mode) {
        final SecretKeySpec secretKey = new SecretKeySpec(this.key, this.algorithm);
        try {
            // get cipher
            final Cipher cipher = Cipher.getInstance(this.transformation);
            cipher.init(mode, secretKey, ivSpec);
            return cipher;
        } catch (InvalidKeyException e) {
            // This can indicate that the Java JCE policy files must be
            // updated.
            log.error("Error when creating crypto. One reason "
                    + "for this might be that you haven't yet installed "
                    + "the JCE extensions which allows for 256 bit crypto keys. "
                    + "See http://www.oracle.com/technetwork/java/"
                    + "javase/downloads/jce-6-download-429243.html",
                    e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            log.error("Error when creating crypto.", e);
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            log.error("Error when creating crypto.", e);
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            log.error("Error when creating crypto.", e);
            throw new RuntimeException(e);
        }
    }

}
