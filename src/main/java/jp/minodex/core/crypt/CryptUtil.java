package jp.minodex.core.crypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 設定値の暗号化・復号
 * AES-128 (CBC, PKCS5 padding) with a random IV per value; the IV is stored before the cipher
 * text and the whole is Base64, so it fits a preference string.
 */
public class CryptUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 16;
    private static final int IV_LENGTH = 16;

    /**
     * The key is derived from a fixed seed, so every process gets the same key and values stored
     * by an earlier run stay readable.
     */
    private static final String KEY_SEED = "jp.minodex.core.crypt.CryptUtil";

    public static String generateKeyString() {
        try {
            // The 32-byte SHA-256 digest is cut to its first 16 bytes for AES-128. Changing
            // KEY_SEED or KEY_LENGTH leaves values stored earlier unreadable.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
            byte[] key = new byte[KEY_LENGTH];
            System.arraycopy(digest, 0, key, 0, KEY_LENGTH);
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (Exception e) {
            // SHA-256 and UTF-8 are always present.
            throw new IllegalStateException(e);
        }
    }

    public static String AESEncrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV each call, so the same text encrypts differently every time.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

        // The layout is the IV, then the cipher text. A 5-byte text pads to one 16-byte block,
        // giving 32 bytes in all and 44 Base64 characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Throws on a null, non-Base64, too short or wrongly padded value; callers fall back to their
     * defaults then.
     */
    public static String AESDecrypt(String key, String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        // A value needs the IV plus at least one block, so 16 bytes or fewer cannot be valid.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("Cipher text is too short.");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, "UTF-8");
    }

    private static SecretKeySpec secretKey(String key) {
        // The key string must be Base64 of 16, 24 or 32 bytes, or cipher.init throws.
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
