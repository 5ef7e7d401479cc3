package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's charset guess: a byte-order mark names UTF-8 or UTF-16; bytes
 * all below 0x80 give "ASCII"; well-formed UTF-8 gives "UTF-8"; anything else "GBK".
 */
public class CharsetDetector {

    public String detect(byte[] content) {
        int n = content.length;
        while (n > 0 && content[n - 1] == 0) {
            n--;
        }
        if (n >= 3 && (content[0] & 0xff) == 0xef && (content[1] & 0xff) == 0xbb && (content[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        if (n >= 2 && (content[0] & 0xff) == 0xff && (content[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (n >= 2 && (content[0] & 0xff) == 0xfe && (content[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        boolean ascii = true;
        int i = 0;
        while (i < n) {
            int b = content[i] & 0xff;
            if (b < 0x80) {
                i++;
                continue;
            }
            ascii = false;
            int more = b >= 0xf0 && b < 0xf8 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : -1;
            if (more < 0) {
                return "GBK";
            }
            for (int k = 1; k <= more; k++) {
                // a sequence cut off by the end of the sample still counts as UTF-8
                if (i + k < n && (content[i + k] & 0xc0) != 0x80) {
                    return "GBK";
                }
            }
            i += more + 1;
        }
        return ascii ? "ASCII" : "UTF-8";
    }
}
