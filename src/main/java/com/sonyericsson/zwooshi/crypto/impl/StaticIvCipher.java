package com.sonyericsson.zwooshi.crypto.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Implementation that uses a static IV. This is considered the less secure
 * version, but also the more resource efficient one (the encrypting and the
 * decrypting Cipher objects are created once and kept in memory).
 * <p>
 * The format of each encrypted value is the encrypted data only.
 */
public final class StaticIvCipher extends JceCipher {
	private static final Logger log =    LoggerFactory.getLogger(RandomIvCipher.class);
    /** Encrypting cipher */
    private final Cipher encryptor;
    /** Decrypting cipher */
    private final Cipher decryptor;

    /**
     * Create the encrypting and decrypting ciphers using the provided key and
     * static IV.
     * 
     * @param key
     *            The raw cipher key.
     * @param transformation
     *            The Cipher transformation, e.g. "AES/CBC/PKCS5Padding".
     * @param algorithm
     *            The algorithm, e.g. "AES".
     * @param staticIV
     *            The static IV, whose bytes are used as the IV.
     * 
     * @throws InvalidAlgorithmParameterException
     *             If the provided static IV has wrong size.
     * @throws InvalidKeyException
     *             If the provided key is invalid.
     * @throws NoSuchPaddingException
     *             If the selected padding does not exist.
     * @throws NoSuchAlgorithmException
     *             If the algorithm does not exist.
     */
    public StaticIvCipher(final byte[] key, final String transformation,
            final String algorithm, final String staticIV)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        super(key, transformation, algorithm);
        final byte[] iv = staticIV.getBytes();

        final SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
        try {

            /* Create encrypting cipher. */
            this.encryptor = Cipher.getInstance(transformation);
            this.encryptor.init(Cipher.ENCRYPT_MODE, secretKey,
                    new IvParameterSpec(iv));

            /* Create decrypting cipher. */
            this.decryptor = Cipher.getInstance(transformation);
            this.decryptor.init(Cipher.DECRYPT_MODE, secretKey,
                    new IvParameterSpec(iv));

        } catch (InvalidKeyException e) {

            // This can indicate that the Java JCE policy files must be updated.
            log
                    .error("Error when creating crypto. One reason for this might "
                            + "be that you haven't yet installed the JCE extensions which "
                            + "allows for 256 bit crypto keys. See http://www.oracle.com/"
                            + "technetwork/java/javase/downloads/jce-6-download-429243.html",
                            e);
            throw e;
        }

    }

    /** {@inheritDoc} */
    @Override
    public final byte[] encrypt(final byte[] plaintext) {
        try {
            /* Encrypt and return data. */
            final byte[] encryptedData = encryptor.doFinal(plaintext);
            return encryptedData;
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
            /* Decrypt and return data. */
            final byte[] decryptedData = decryptor.doFinal(ciphertext);
            return decryptedData;
        } catch (IllegalBlockSizeException e) {
            log.error("Error when decrypting data.", e);
            throw new RuntimeException(e);
        } catch (BadPaddingException e) {
            log.error("Error when decrypting data.", e);
            throw new RuntimeException(e);
        }
    }

}
