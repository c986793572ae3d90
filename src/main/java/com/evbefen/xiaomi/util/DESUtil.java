/*
 * Decrypts a Base64 string with Triple DES in ECB mode and returns the plaintext as UTF-8, or null
 * on any error. The key is derived from the MD5 digest of DESKey, so both sides must use the same
 * key text.
 */
package com.evbefen.xiaomi.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtil {
    public static final String DESKey = "123";

    public static String TripleDESDecryptBase64String(String dataString) {

        String ret = null;

        try {
            byte[] datas = AppUtil.decodeBASE64(dataString);

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digestOfPassword = md.digest(DESKey.getBytes("UTF-8"));

            byte[] keyBytes = new byte[24];
            // MD5 yields 16 bytes, so this fills bytes 0-15, and the next copy repeats digest
            // bytes 0-7 into 16-23, giving the 24-byte key DESede requires.
            System.arraycopy(digestOfPassword, 0, keyBytes, 0, digestOfPassword.length);
            System.arraycopy(digestOfPassword, 0, keyBytes, digestOfPassword.length, 24 - digestOfPassword.length);

            DESedeKeySpec deskeyspec = new DESedeKeySpec(keyBytes);
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            SecretKey deskey = keyfactory.generateSecret(deskeyspec);

            Cipher cipher = Cipher.getInstance("DESede/ECB/ISO10126Padding");

            cipher.init(Cipher.DECRYPT_MODE, deskey);
            byte[] decryptData = cipher.doFinal(datas);

            ret = new String(decryptData, "UTF-8");

        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, is only printed, so the
            // method returns null.
            e.printStackTrace();
        }

        return ret;
    }
}
