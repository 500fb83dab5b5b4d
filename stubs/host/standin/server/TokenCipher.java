/*
 * Host stand-in, part of the backend server replacement: reverses the app's encryption of the
 * remote-provider access token sent at registration (encryptedRemoteAccessToken). The text is
 * Base64 of a big-endian short version (1) followed by AES/CBC/PKCS5 ciphertext, made with the key
 * and static IV of the app's cipher key store (placeholder values, copied here), of a
 * Java-serialized String that ends in the suffix "token".
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts registration tokens.
 */
final class TokenCipher
{
    /** The key of version 1, the UTF-8 bytes of the app's key literal. */
    private static final byte[] KEY = "YOUR_AES_256_KEY_PLACEHOLDER_32B".getBytes(StandardCharsets.UTF_8);
    /** The static IV of version 1, the bytes of the app's IV literal. */
    private static final byte[] IV = "YOUR_IV_16_BYTES".getBytes(StandardCharsets.UTF_8);
    private static final short VERSION = 1;
    private static final String SUFFIX = "token";

    private TokenCipher()
    {
    }

    /**
     * Decrypts an encrypted remote access token.
     *
     * @param encrypted the Base64 text
     * @return the remote access token
     * @throws IllegalArgumentException if the text is not a token encrypted as the app does
     */
    static String decrypt(String encrypted)
    {
        byte[] bytes = Base64.getMimeDecoder().decode(encrypted);
        if (bytes.length < 2 || (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff)) != VERSION)
        {
            throw new IllegalArgumentException("unknown token version");
        }
        byte[] plain;
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            plain = cipher.doFinal(Arrays.copyOfRange(bytes, 2, bytes.length));
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("token does not decrypt: " + e.getMessage(), e);
        }
        // Java serialization of one String: magic AC ED, version 00 05, TC_STRING 74, then the
        // string as writeUTF writes it. Read by hand, so no object is ever deserialized.
        String value;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
            if (in.readUnsignedShort() != 0xaced || in.readUnsignedShort() != 5 || in.readUnsignedByte() != 0x74)
            {
                throw new IllegalArgumentException("token is not a serialized string");
            }
            value = in.readUTF();
            if (in.available() != 0)
            {
                throw new IllegalArgumentException("trailing bytes after the token");
            }
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("token is not a serialized string", e);
        }
        if (!value.endsWith(SUFFIX))
        {
            throw new IllegalArgumentException("token lacks its suffix");
        }
        return value.substring(0, value.length() - SUFFIX.length());
    }
}
