/*
 * Symmetric string encryption with AES in CBC mode, exchanging Base64 text. Both public methods
 * turn their strings into UTF-8 bytes and pass them to crypt, which derives the key and IV from
 * the key string. The same key string therefore always yields the same key and IV, so encrypt and
 * decrypt undo each other.
 */
package hk.com.lanberel;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Reverses encrypt: Base64 without line breaks in, UTF-8 text out. A wrong key or altered text
     * normally fails in doFinal with BadPaddingException rather than returning garbage.
     */
    public static String decrypt(String cipherText, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] cipherData = Base64.decode(cipherText, Base64.NO_WRAP);
        byte[] keyData = key.getBytes("UTF-8");

        byte[] encrypt = crypt(cipherData, keyData, Cipher.DECRYPT_MODE);

        return new String(encrypt, "UTF-8");
    }

    /**
     * Output is one unbroken Base64 line (NO_WRAP), the form decrypt expects back.
     */
    public static String encrypt(String srcData, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] srcData_bytes = srcData.getBytes("UTF-8");
        byte[] key_bytes = key.getBytes("UTF-8");

        byte[] encrypt = crypt(srcData_bytes, key_bytes, Cipher.ENCRYPT_MODE);

        return Base64.encodeToString(encrypt, Base64.NO_WRAP);

    }

    /**
     * opmode picks the direction, so the same derivation serves both encrypt and decrypt.
     */
    private static byte[] crypt(byte[] cipherData, byte[] keyData, int opmode) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(keyData);
        // SHA-256 always gives 32 bytes, so a key string of any length, even empty, becomes a
        // 256-bit AES key.
        byte[] keyBytes = digest.digest();

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // The IV is not random or stored with the output: it is the first 16 of the 32 hash bytes,
        // recomputed on each call.
        byte[] initVectorBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            initVectorBytes[i] = keyBytes[i];
        }

        IvParameterSpec ivSpec = new IvParameterSpec(initVectorBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(opmode, keySpec, ivSpec);
        return cipher.doFinal(cipherData);
    }
}
