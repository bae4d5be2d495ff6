/*
 * Encrypts a fixed query string with AesCipher, then decrypts it twice: once with a Cipher built
 * here from the hashed passphrase, and once with AesCipher.decrypt, so both the wire format and
 * the round trip are pinned.
 */
package hk.com.lanberel.LanberelAuthenticator;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AesCipher's "AES/CBC/PKCS7Padding" works on this host (Robolectric's provider) and is AES-256-CBC, key SHA-256, IV its first 16 bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthenticatorApplication.class)
public class AesCipherTest {

    @After
    public void processEnds() throws Exception {
        // Clears the per-process statics set up by AuthenticatorApplication so the next test's
        // application can start again.
        AuthenticatorHost.uninstall();
    }


    @Test
    public void encryptsAsAes256CbcAndDecryptsBack() throws Exception {
        String text = "srcApp=trade&resultCode=0&UserCode=C1001&token=287082&time=20261214";
        String encrypted = AesCipher.encrypt(text, "LanberelSwTokenKey2");

        // The SHA-256 digest is 32 bytes, hence a 256-bit AES key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("LanberelSwTokenKey2".getBytes("UTF-8"));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");   // the same padding under its JCE name
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        // AesCipher's output is Base64 text; it is decoded before the JCE cipher sees it.
        assertEquals(text, new String(aes.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8"));
        assertEquals(text, AesCipher.decrypt(encrypted, "LanberelSwTokenKey2"));
    }
}
