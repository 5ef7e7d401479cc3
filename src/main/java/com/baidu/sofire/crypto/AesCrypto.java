/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, keyed by the bytes of
 * a string and using a zero-filled 16-byte IV. encrypt appends a checksum of the plaintext after
 * the ciphertext. decrypt, when cs is true, strips the last 16 bytes before decrypting and does
 * not verify them. decryptFile streams a file through decrypt in chunks of up to 8192 bytes.
 * Failures never throw: the methods return null or -1 instead.
 */
package com.baidu.sofire.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.baidu.sofire.Logger;

public final class AesCrypto {

    /**
     * The key bytes come from String.getBytes in the platform default charset. AES accepts only
     * 16, 24 or 32 key bytes; any other length makes init throw, and the method then returns null.
     * The result is laid out as the ciphertext followed by the checksum.
     */
    public static byte[] encrypt(String key, byte[] data) {
        byte[] res = null;
        byte[] encrypted = null;
        try {

            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");

            //算法/模式/补码方式

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            byte[] iv = new byte[16]; // 0x00向量

            // The IV is fixed, so decrypt can rebuild the same IV without it being stored
            // alongside the data.
            for (int i = 0; i < iv.length; i++) {

                iv[i] = 0x00;

            }

            IvParameterSpec ivps = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivps);

            encrypted = cipher.doFinal(data);

            // the checksum of the plain data is appended to the ciphertext
            byte[] checksum = Checksum.compute(data);
            // For example, 20 bytes of plaintext pad to 32 bytes of ciphertext, and a 16-byte
            // checksum makes res 48 bytes.
            res = new byte[encrypted.length + checksum.length];
            System.arraycopy(encrypted, 0, res, 0, encrypted.length);
            System.arraycopy(checksum, 0, res, encrypted.length, checksum.length);
        } catch (Throwable t) {
            t.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * cs tells whether data ends with the checksum that encrypt appends. With cs true, data
     * shorter than 16 bytes makes the array size negative; the exception is caught and null is
     * returned.
     */
    public static byte[] decrypt(String key, byte[] data, boolean cs) {
        byte[] res = null;
        try {

            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            byte[] keyBytes = new byte[16];

            for (int i = 0; i < keyBytes.length; i++) {

                keyBytes[i] = 0x00;

            }

            IvParameterSpec ivps = new IvParameterSpec(keyBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivps);
            // drop the trailing 16-byte checksum before decrypting
            if (cs) {
                // For example, a 48-byte input leaves 32 bytes of ciphertext to decrypt.
                byte[] realData = new byte[data.length - 16];
                System.arraycopy(data, 0, realData, 0, data.length - 16);
                data = realData;
            }

            res = cipher.doFinal(data);
        } catch (Throwable t) {
            t.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Returns 0 on success. Returns -1 if enc is null or missing, or if any step throws; on
     * failure the partly written dec file is removed in finally.
     */
    public static int decryptFile(File enc, File dec, byte[] key) {
        int ret = 0;
        if (enc == null || !enc.exists()) {
            ret = -1;
            return ret;
        }
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(enc);
            os = new FileOutputStream(dec);
            byte[] buffer = new byte[8192];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                Logger.log("src len  : " + len);
                byte[] src = buffer;
                // A short read is copied into an exact-length array, so the cipher sees only the
                // bytes actually read and not stale bytes from an earlier chunk.
                if (len < buffer.length) {
                    src = new byte[len];
                    System.arraycopy(buffer, 0, src, 0, len);
                }
                // each chunk is decrypted on its own, padding included
                byte[] res = decrypt(new String(key), src, false);
                Logger.log("res len  : " + res.length);
                os.write(res);
            }
            is.close();
            os.close();
        } catch (Throwable t) {
            t.printStackTrace();
            ret = -1;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // ret is nonzero only after an exception here, because the missing-file case returned
            // before dec was opened.
            if (ret != 0 && dec != null) {
                dec.delete();
            }
        }
        return ret;
    }
}
