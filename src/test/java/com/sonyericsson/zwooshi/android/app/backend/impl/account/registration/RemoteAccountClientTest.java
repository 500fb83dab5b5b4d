/*
 * The registration POST through the app's own client: a token encrypted with the app's cipher key store
 * goes through ZwooshiClientFactory's client and RemoteAccountClient to the backend replacement, which
 * finds the rel from the entry point, decrypts the token and answers a pid and token for that remote user;
 * and the cipher that puts a new IV in front of each value gives back what it encrypted.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sonyericsson.zwooshi.android.app.backend.impl.http.client.ZwooshiClientFactory;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AccountCredentials;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.AppInfo;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.DeviceDetails;
import com.sonyericsson.zwooshi.android.app.backend.impl.sync.RegistrationResult;
import com.sonyericsson.zwooshi.crypto.impl.ProvidedValue;
import com.sonyericsson.zwooshi.crypto.impl.RandomIvCipher;
import com.sonyericsson.zwooshi.start.Host;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RemoteAccountClientTest
{
    @Test
    public void registrationReachesTheServerAndComesBack() throws Exception
    {
        Host host = Host.start();
        RemoteAccountClient client = new RemoteAccountClient(
            new ZwooshiClientFactory(host.app(), null).createClient("http://localhost:18080/api"));

        RegistrationResult first = register(client, "g-token-1");
        Map<String, Object> received = BackendServer.registrations().get(0);
        assertEquals("g-token-1", received.get("remoteAccessToken"));
        assertEquals("google", received.get("remoteType"));
        assertEquals("se", ((Map<?, ?>) received.get("device")).get("countryCode"));
        assertEquals(((Number) received.get("pid")).longValue(), first.getSource().getPrincipalId());

        RegistrationResult again = register(client, "g-token-1");
        RegistrationResult other = register(client, "g-token-2");
        assertEquals(first.getSource().getPrincipalId(), again.getSource().getPrincipalId());
        assertNotEquals(first.getSource().getAccessToken(), again.getSource().getAccessToken());
        assertNotEquals(first.getSource().getPrincipalId(), other.getSource().getPrincipalId());
    }

    @Test
    public void randomIvCipherDecryptsWhatItEncrypted()
    {
        SecureRandom random = new SecureRandom();
        RandomIvCipher cipher = new RandomIvCipher(new byte[16], "AES/CBC/PKCS5Padding", "AES", () -> {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            return new IvParameterSpec(iv);
        }) { };
        byte[] token = "g-token-1".getBytes(StandardCharsets.UTF_8);
        byte[] first = cipher.encrypt(token);
        assertNotEquals(Base64.encodeBase64String(first), Base64.encodeBase64String(cipher.encrypt(token)));
        assertEquals("g-token-1", new String(cipher.decrypt(first), StandardCharsets.UTF_8));
    }

    /** Encrypts the token as the app's registration does and posts it. */
    private static RegistrationResult register(RemoteAccountClient client, String token) throws Exception
    {
        byte[] encrypted = new ProvidedValue(token + "token", new CipherKeyStore()).toBytes();
        return client.postAccount(
            new AccountCredentials("google", new String(Base64.encodeBase64(encrypted), "UTF-8"), new Date(), false),
            new AppInfo("1.0", "Robolectric"),
            new DeviceDetails("id-1", "Robolectric", "robolectric", "se", "en"));
    }
}
