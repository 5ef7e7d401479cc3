/*
 * Computes MD5 digests of strings, byte arrays and files, returned as the raw 16 bytes or as hex
 * through HexEncoder. The UTF-8 path runs md5Hex(str, upperOrLower) to toUtf8Bytes to md5(String,
 * charset) to md5(byte[]), while md5Hex(String) hashes platform-default bytes directly. Errors are
 * swallowed: the byte methods and md5Hex(String) give null, while md5Hex(str, upperOrLower) gives
 * "" for empty input.
 */
package com.baidu.cloudenterprise.kernel.encode;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类，提供String,byte[]的MD5计算
 */
public class Md5Util {

    /**
     * 计算md5并转成16进制
     *
     * @param str str
     * @return 16进制md5 or null
     */
    public static String md5Hex(String str) {
        // Stays null for null or empty input, or when MD5 is unavailable.
        String md5Hex = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");//创建一个提供信息摘要算法的对象，初始化为md5算法对象
                instance.reset();
                instance.update(str.getBytes());
                if (instance == null) {
                    return md5Hex;
                }
                byte[] md = instance.digest();
                // The 16 digest bytes become 32 lowercase hex characters with no delimiter.
                md5Hex = HexEncoder.toHex(md);
            } catch (NoSuchAlgorithmException e) {
                e.getMessage();
            }
        }
        return md5Hex;
    }


    /**
     * 计算md5
     *
     * @param bytes bytes
     * @return md5byte[]
     */
    public static byte[] md5(byte[] bytes) {
        byte[] md = null;
        // A null or empty array returns null, not the digest of zero bytes.
        if (bytes != null && bytes.length != 0) {
            try {
                MessageDigest instance = MessageDigest.getInstance("MD5");//创建一个提供信息摘要算法的对象，初始化为md5算法对象
                instance.reset();
                instance.update(bytes, 0, bytes.length);
                if (instance == null) {
                    return md;
                }
                md = instance.digest();
            } catch (NoSuchAlgorithmException e) {
                e.getMessage();
            }
        }
        return md;
    }


    /**
     * 按指定字符集编码字符串后计算md5
     *
     * @param str     str
     * @param charset charset
     * @return bytes
     */
    public static byte[] md5(String str, String charset) {
        byte[] md5 = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // An unknown charset name is caught and leaves the result null.
                md5 = md5(str.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
            }
        }
        return md5;
    }

    /**
     * 计算字符串utf-8编码的md5
     *
     * @param str str
     * @return bs
     */
    public static byte[] toUtf8Bytes(String str) {
        return md5(str, "UTF-8");
    }

    /**
     * @param str          str
     * @param upperOrLower upperOrLower
     * @return hash
     */
    public static String md5Hex(String str, boolean upperOrLower) {
        byte[] md5 = toUtf8Bytes(str);
        // A null digest here comes from null or empty input.
        if (md5 == null || md5.length == 0) {
            return "";
        }
        // upperOrLower true selects uppercase hex.
        return HexEncoder.toHex(md5, upperOrLower);
    }

    /**
     * 计算文件的md5,分块读取文件
     *
     * @param filePath filePath
     * @return md5
     */
    public static String fileMd5(String filePath) {

        String md5 = null;
        // An empty path, a missing file or a directory all give "", whereas a read failure below
        // leaves null.
        if (TextUtils.isEmpty(filePath)) {
            md5 = "";
        } else {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                FileInputStream in = null;
                try {
                    int length;
                    // Reading in 32 KB chunks keeps memory use fixed whatever the file size.
                    byte[] buffer = new byte[32768];
                    in = new FileInputStream(filePath);
                    MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                    // read returns -1 at end of file, which ends the loop.
                    while ((length = in.read(buffer)) > 0) {
                        messagedigest.update(buffer, 0, length);
                    }
                    if (messagedigest != null) {
                        md5 = HexEncoder.toHex(messagedigest.digest());
                    }
                } catch (FileNotFoundException ignored) {
                    ignored.getMessage();
                } catch (NoSuchAlgorithmException ignored) {
                    ignored.getMessage();
                } catch (IOException ignored) {
                    ignored.getMessage();
                } finally {
                    // The stream is closed on every path, including after a caught exception.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                md5 = "";
            }
        }
        return md5;
    }
}
