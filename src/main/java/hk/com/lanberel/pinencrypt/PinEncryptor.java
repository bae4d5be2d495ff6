/*
 * Encrypts a PIN with SncE2EEClient.encryptPIN1, using a public key and random number kept in
 * static fields. Both must be set first through setPublicKey and setRandomNo, and every caller
 * shares them; any failure is rethrown as IllegalStateException.
 */
package hk.com.lanberel.pinencrypt;

import com.sunnic.e2ee.client.SncE2EEClient;

public class PinEncryptor {
    private static String publicKey;
    private static String randomNo;

    public static String encryptPin(String pin) {
        String encryptPin = "";
        try {
            encryptPin = new SncE2EEClient().encryptPIN1(publicKey, randomNo, pin);
        } catch (Throwable e) {
            throw new IllegalStateException("PIN encryption failed", e);
        }
        return encryptPin;
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    public static void setRandomNo(String randomNo2) {
        randomNo = randomNo2;
    }
}
