/*
 * Pairs a parsed value with a SubtitleError; success wraps a value and leaves the error null.
 */
package com.baidu.cyberplayer.subtitle.utils;

public class Result<T> {
    public T value;
    public SubtitleError error;

    public Result(T value, SubtitleError error) {
        this.value = value;
        this.error = error;
    }

    public Result() {
    }

    public static <T> Result<T> success(T value) {
        return new Result<T>(value, null);
    }
}
