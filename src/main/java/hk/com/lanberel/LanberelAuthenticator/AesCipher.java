/*
 * Passes encryption and decryption straight to AesCrypto and supplies a per-installation key kept
 * in a file. init must be called with the data directory before getInstallKey. On first use,
 * getInstallKey either reads the key file or, when the file is missing or empty, generates random
 * bytes and writes them as hex; either way the result is cached. All key state is static and
 * guarded by the class lock, so concurrent first calls create the key only once.
 */
package hk.com.lanberel.LanberelAuthenticator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import hk.com.lanberel.AesCrypto;
import hk.com.lanberel.util.CipherUtil;

/**
 * AES of the authenticator (the same cipher as AesCrypto) plus this installation's own key, kept
 * in a file of the app's data directory, for the values it stores encrypted.
 */
public class AesCipher {

    private static final String KEY_FILE = "authenticator.key";
    private static File keyFile;
    /**
     * The cached key text; init clears it, so the next getInstallKey reads again from the new
     * location.
     */
    private static String installKey;

    /** Sets the data directory that holds the key file; the key is read or created on first use. */
    public static synchronized void init(String dataDir) {
        keyFile = new File(dataDir, KEY_FILE);
        installKey = null;
    }

    public static synchronized boolean isInitialized() {
        return keyFile != null;
    }

    public static synchronized String getInstallKey() throws IOException {
        if (installKey != null) {
            return installKey;
        }
        if (keyFile == null) {
            throw new IOException("AesCipher.init was not called");
        }
        // A missing file and an empty file both lead to a new key, which then overwrites the file.
        if (keyFile.exists() && keyFile.length() > 0) {
            byte[] data = new byte[(int) keyFile.length()];
            FileInputStream in = new FileInputStream(keyFile);
            try {
                int read = 0;
                while (read < data.length) {
                    // read may return fewer bytes than asked for, so the loop continues until the
                    // buffer is full or the stream ends.
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            // trim removes surrounding whitespace, so stray line breaks in the file do not become
            // part of the key.
            installKey = new String(data, "UTF-8").trim();
        } else {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            // The hex text, not the raw bytes, is what gets stored, cached and returned as the
            // key.
            installKey = CipherUtil.getInstance().toHexString(random);
            // The result of mkdirs is not checked; if the directory still does not exist, the
            // FileOutputStream constructor throws, and the caller sees that exception.
            keyFile.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(keyFile);
            try {
                out.write(installKey.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return installKey;
    }

    public static String encrypt(String srcData, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Delegates directly to AesCrypto, so a value encrypted through either class decrypts
        // through the other with the same key.
        return AesCrypto.encrypt(srcData, key);
    }

    public static String decrypt(String cipherText, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return AesCrypto.decrypt(cipherText, key);
    }
}
