package com.baidu.cyberplayer.utils;

import java.nio.charset.Charset;

/**
 * Stand-in for the video engine's charset name check: a name this JVM can decode is kept
 * ("ASCII" too), anything else becomes "OTHER".
 */
public class CharsetResolver {

    public static String resolve(String detected) {
        if (detected == null) {
            return "OTHER";
        }
        if ("ASCII".equalsIgnoreCase(detected)) {
            return "ASCII";
        }
        try {
            return Charset.isSupported(detected) ? detected : "OTHER";
        } catch (IllegalArgumentException e) {
            return "OTHER";
        }
    }
}
