/*
 * Provides encryption helpers through a shared singleton: Triple DES and Blowfish encryption that
 * take the key from a string's UTF-8 bytes, and lowercase hex encoding for the raw ciphertext they
 * return.
 */
package hk.com.lanberel.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

  private static final CipherUtil INSTANCE = new CipherUtil();

  public static CipherUtil getInstance() {
    return INSTANCE;
  }

  /**
   * Exceptions propagate to the caller. The key bytes are used as given, so a length that DESede
   * does not accept fails in init. PKCS5 padding accepts plaintext of any length.
   */
  public byte[] encryptDesEde(String plainText, String hardKey) throws Exception {
    byte[] myKey = hardKey.getBytes("UTF-8");
    SecretKeySpec myKeySpec = new SecretKeySpec(myKey, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, myKeySpec);
    byte[] stringBytes = cipher.doFinal(plainText.getBytes("utf-8"));
    return stringBytes;
  }

  public final byte[] encryptBlowfish(byte[] input, String sKey) {
    try {
      SecretKeySpec skc = new SecretKeySpec(sKey.getBytes("UTF-8"), "Blowfish");
      // With NoPadding, the input length must be a multiple of Blowfish's 8-byte block, or doFinal
      // throws and the catch returns null.
      Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
      String cipherLog = "encryptHexStringToBytes : " + String.valueOf(cipher.getClass());
      cipher.init(Cipher.ENCRYPT_MODE, skc);

      String lengthLog = "encryptHexStringToBytes : " + input.length;
      byte[] encrypted = cipher.doFinal(input);

      return encrypted;
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }

  }

  public String toHexString(byte[] b) {
    if (b == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(b.length * 2);
    for (byte element : b) {
      // Masking stops sign extension, so byte -1 (0xFF) gives nibbles 15 and 15 and is written as
      // ff.
      sb.append("0123456789abcdef".charAt((element & 0xf0) >> 4));
      sb.append("0123456789abcdef".charAt(element & 0xf));
    }
    return sb.toString();
  }

}
