/*
 * Converts bytes to and from standard Base64 text over one 64-character alphabet. Encoding runs
 * encode(String) to encode(byte[]) to encodeBytes. decode hands the string to decodeToStream,
 * which pads it to a multiple of four and maps each character through lookupIndex. decode returns
 * null for null input and also for any character outside the alphabet, because the thrown
 * RuntimeException is caught there.
 */
package com.baidu.cloudenterprise.kernel.encode;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base642 {
    private static final String[] alphabets = new String[]{"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"};

    public Base642() {
    }

    public static String encode(String text) {
        // Null or empty text gives null rather than "", and the bytes come from the platform
        // default charset.
        return TextUtils.isEmpty(text) ? null : encode(text.getBytes());
    }

    public static String encode(byte[] buffer) {
        return buffer != null ? encodeBytes(buffer, 0, buffer.length, (StringBuffer)null, 0).toString() : null;
    }

    // Output carries no '=' padding; decodeToStream pads the input itself.
    private static StringBuffer encodeBytes(byte[] bytes, int p, int leftSize, StringBuffer sb, int alphabetIndex) {
        char[] alphabet = alphabets[alphabetIndex].toCharArray();
        int len = leftSize - 3;
        if(sb == null) {
            sb = new StringBuffer(bytes.length * 3 / 2);
        }

        int x;
        int l;
        // Each pass packs three bytes into a 24-bit value and emits four 6-bit indices; "Man" (77,
        // 97, 110) gives 0x4D616E, indices 19, 22, 5, 46, so "TWFu".
        for(x = p; x <= len; x += 3) {
            l = (bytes[x] & 255) << 16 | (bytes[x + 1] & 255) << 8 | bytes[x + 2] & 255;
            sb.append(alphabet[l >> 18 & 63]);
            sb.append(alphabet[l >> 12 & 63]);
            sb.append(alphabet[l >> 6 & 63]);
            sb.append(alphabet[l & 63]);
        }

        // After the loop x points at the 0, 1 or 2 bytes left over. Two bytes give three
        // characters ("Ma" becomes "TWE"), one byte gives two, and an empty buffer gives "".
        if(x == p + leftSize - 2) {
            l = (bytes[x] & 255) << 16 | (bytes[++x] & 255) << 8;
            sb.append(alphabet[l >> 18 & 63]);
            sb.append(alphabet[l >> 12 & 63]);
            sb.append(alphabet[l >> 6 & 63]);
        } else if(x == p + leftSize - 1) {
            l = (bytes[x] & 255) << 16;
            sb.append(alphabet[l >> 18 & 63]);
            sb.append(alphabet[l >> 12 & 63]);
        }

        return sb;
    }

    public static byte[] decode(String idStr) {
        byte[] bytes = null;
        if(idStr != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                decodeToStream(idStr, bos);
                bytes = bos.toByteArray();
                bos.close();
            } catch (Exception e) {
            } finally {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }

            }
        }

        return bytes;
    }

    private static void decodeToStream(String s, ByteArrayOutputStream out) {
        if(!TextUtils.isEmpty(s) && out != null) {
            int inputLength = s.length();
            // A length of 6 leaves h = 2, so two '=' are appended, while inputLength keeps the
            // unpadded length.
            int h = s.length() % 4;

            for(int i = h > 0?4 - h:0; i > 0; --i) {
                s = s + "=";
            }

            int cursor = 0;

            while(true) {
                // skip whitespace and control characters
                if(cursor < inputLength && s.charAt(cursor) <= 32) {
                    ++cursor;
                    continue;
                }

                // Reaching the unpadded length ends decoding; appended '=' characters are read
                // only inside the last group.
                if(cursor == inputLength) {
                    return;
                }

                int b0 = lookupIndex(s.charAt(cursor), 0);
                int b1 = lookupIndex(s.charAt(cursor + 1), 0);
                int b2 = lookupIndex(s.charAt(cursor + 2), 0);
                int b3 = lookupIndex(s.charAt(cursor + 3), 0);
                // "QQ" padded to "QQ==" gives 16, 16, 0, 0, so word is 4259840 and the first byte
                // is 65, after which the '=' check stops.
                int word = (b0 << 18) + (b1 << 12) + (b2 << 6) + b3;
                out.write(word >> 16 & 255);
                if(s.charAt(cursor + 2) == 61) {
                    return;
                }

                out.write(word >> 8 & 255);
                if(s.charAt(cursor + 3) == 61) {
                    return;
                }

                out.write(word & 255);
                cursor += 4;
            }
        }
    }

    private static int lookupIndex(char char_, int alphabetIndex) {
        int i = 0;
        int len = 0;
        char[] alphabet = alphabets[alphabetIndex].toCharArray();
        // '=' maps to 0 so padding adds no bits; other characters are found by a linear scan.
        if(char_ == 61) {
            return len;
        } else {
            for(i = 0; i < 64; ++i) {
                if(alphabet[i] == char_) {
                    return i;
                }
            }

            throw new RuntimeException("unexpected code: " + char_);
        }
    }
}
