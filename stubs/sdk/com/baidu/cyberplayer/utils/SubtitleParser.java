package com.baidu.cyberplayer.utils;

import java.util.List;

/**
 * Stand-in for the video engine's subtitle parser base: a file path in, its cues out.
 */
public abstract class SubtitleParser {

    public abstract List<SubtitleItem> parse(String path);
}
