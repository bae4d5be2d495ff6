// Stand-in for the PIN-encryption client SDK (not served on Maven Central): encrypts the PIN end to end
// with the RSA public key that the trade server hands out (Base64 X.509), prefixed by the server's
// random number; the result is hex. The trade-server stand-in decrypts it with its private key.
package com.sunnic.e2ee.client;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SncE2EEClient {

    public String encryptPIN1(String publicKey, String randomNo, String pin) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal((randomNo + pin).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
