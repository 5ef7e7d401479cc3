/*
 * Singleton FI implementation that tries the Java AES routines first and turns to the native Asc
 * object when they return null or an empty array. encrypt and decrypt need a non-empty key and
 * non-empty data, and otherwise return null. The raw variants skip the Java path and call Asc
 * directly. A single Asc instance is created lazily and shared through a static field.
 */
package com.baidu.sofire.dispatch;

import com.baidu.sofire.jni.Asc;

public class AscCipher implements FI {

    private static AscCipher instance;

    /**
     * Created on first use by any of the four cipher methods. This creation is not inside the
     * synchronized getInstance.
     */
    private static Asc asc;

    private AscCipher() {

    }

    public static synchronized AscCipher getInstance() {

        if (instance == null) {

            instance = new AscCipher();

        }

        return instance;
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] bsdata) {
        // Null or empty data or key returns null without calling either cipher.
        if (bsdata != null && bsdata.length > 0 && data != null && data.length > 0) {

            byte[] bytes = com.baidu.sofire.crypto.AesCrypto.encrypt(new String(bsdata), data);

            // Only a null or empty result from AesCrypto leads to the native ac call. If that call
            // throws, null is returned.
            if (bytes == null || bytes.length <= 0) {

                if (asc == null) {

                    asc = new Asc();

                }

                try {

                    bytes = asc.ac(data, bsdata);

                } catch (Throwable e) {

                    e.printStackTrace();

                    bytes = null;
                }
            }

            return bytes;

        }

        return null;
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] bsdata) {
        if (bsdata != null && bsdata.length > 0 && data != null && data.length > 0) {

            // cs is true because this path expects input shaped like AesCrypto.encrypt output,
            // with its 16-byte trailer.
            byte[] bytes = com.baidu.sofire.crypto.AesCrypto.decrypt(new String(bsdata), data, true);

            if (bytes == null || bytes.length <= 0) {

                if (asc == null) {

                    asc = new Asc();

                }


                try {

                    // The native dc receives the original data, trailer included, not the trimmed
                    // array.
                    bytes = asc.dc(data, bsdata);

                } catch (Throwable e) {

                    e.printStackTrace();

                    bytes = null;

                }
            }


            return bytes;
        }
        return null;
    }

    @Override
    public byte[] encryptRaw(byte[] data, byte[] bsdata) {

        byte[] bytes = null;

        if (asc == null) {

            asc = new Asc();

        }

        try {
            bytes = asc.ar(data, bsdata);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bytes;
    }

    @Override
    public byte[] decryptRaw(byte[] data, byte[] bsdata) {

        byte[] bytes = null;

        if (asc == null) {

            asc = new Asc();

        }

        try {
            bytes = asc.dr(data, bsdata);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bytes;
    }
}
