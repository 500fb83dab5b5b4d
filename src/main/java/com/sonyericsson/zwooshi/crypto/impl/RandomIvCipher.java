package com.sonyericsson.zwooshi.crypto.impl;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Implementation that takes a new IV from an {@link IvSource} for each
 * encrypted value. This is considered the more secure version, but a new
 * Cipher is created for each call, so this cipher consumes more resources
 * compared to {@link StaticIvCipher}.
 * <p>
 * The format of each encrypted value is:
 * <ol>
 * <li>IV: The initialization vector, 16 bytes.
 * <li>DATA: The encrypted data.
 * </ol>
 */
public class RandomIvCipher extends JceCipher {
	private static final Logger log =    LoggerFactory.getLogger(RandomIvCipher.class);
    /** The initialization vector source. */
    private IvSource ivSource;

    /** {@inheritDoc} */
    @Override
    public final byte[] encrypt(final byte[] plaintext) {
        try {

            /* Create new cipher. */
            final IvParameterSpec ivSpec = ivSource.nextIv();
            final Cipher cipher = createCipher(ivSpec, Cipher.ENCRYPT_MODE);

            /* Encrypt data and write. */
            final byte[] encryptedData = cipher.doFinal(plaintext);

            /* Combine them ivSpec and data into as single array of bytes. */
            return ArrayUtils.addAll(ivSpec.getIV(), encryptedData);

        } catch (IllegalBlockSizeException e) {
            log.error("Error when encrypting data.", e);
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            log.error("Error when encrypting data.", e);
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final byte[] decrypt(final byte[] ciphertext) {
        try {

            /* The first 16 bytes are the IV. */
            final IvParameterSpec ivSpec = new IvParameterSpec(ciphertext, 0, 16);
            final Cipher cipher = createCipher(ivSpec, Cipher.DECRYPT_MODE);

            /* Read & decrypt data. */
            final byte[] decrypted = cipher.doFinal(ciphertext, ivSpec.getIV().length, ciphertext.length - ivSpec.getIV().length);

            return decrypted;

        } catch (IllegalBlockSizeException e) {
            log.error("Error when decrypting data.", e);
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            log.error("Error when decrypting data.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Setup cipher.
     *
     * @param key
     *            The raw cipher key.
     * @param transformation
     *            The Cipher transformation, e.g. "AES/CBC/PKCS5Padding".
     * @param algorithm
     *            The algorithm, e.g. "AES".
     * @param ivSource
     *            The source of a new IV for each encrypted value.
     */
    protected RandomIvCipher(final byte[] key, final String transformation,
            final String algorithm, final IvSource ivSource) {
        super(key, transformation, algorithm);
        this.ivSource = ivSource;
    }

}
