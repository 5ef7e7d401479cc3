package com.baidu.cyberplayer.utils;

/**
 * Stand-in for the video engine's subtitle cue: start and end in milliseconds and its text.
 */
public class SubtitleItem {

    private int startTime;
    private int endTime;
    private String text;

    public void setStart(int ms) {
        startTime = ms;
    }

    public void setEnd(int ms) {
        endTime = ms;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }
}
