package com.baidu.cyberplayer.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video engine's parser factory: type 0 (SRT) is the tree's SrtParser; other
 * types (ASS/SSA) have no parser here and yield no cues, which the controller reports as a parse
 * failure.
 */
public class SubtitleParserFactory {

    private static final SubtitleParserFactory INSTANCE = new SubtitleParserFactory();

    public static SubtitleParserFactory getInstance() {
        return INSTANCE;
    }

    public SubtitleParser createParser(int type) {
        if (type == 0) {
            return new SrtParser();
        }
        return new SubtitleParser() {
            @Override
            public List<SubtitleItem> parse(String path) {
                return new ArrayList<SubtitleItem>();
            }
        };
    }
}
