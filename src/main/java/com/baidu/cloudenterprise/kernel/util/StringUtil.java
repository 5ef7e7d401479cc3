package com.baidu.cloudenterprise.kernel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: display width (an ASCII character counts 1, any other character 2, so a
 * Chinese character is as wide as two Latin letters), width-based truncation, keyword highlighting,
 * clipboard copy and input checks.
 */
public class StringUtil {

    /**
     * Mainland mobile numbers: 11 digits starting with 1.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /**
     * Sum of the display widths of the characters of text; 0 for null or empty text.
     */
    public static int getDisplayWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            width += charWidth(codePoint);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    /**
     * The longest head of text whose display width does not exceed width. For example "ab中文"
     * cut to 3 gives "ab", cut to 4 gives "ab中".
     */
    public static String truncateToWidth(String text, int width) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int w = charWidth(codePoint);
            if (used + w > width) {
                break;
            }
            used += w;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /**
     * The longest tail of text whose display width does not exceed width.
     */
    public static String truncateToWidthFromEnd(String text, int width) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int used = 0;
        int start = text.length();
        while (start > 0) {
            int codePoint = text.codePointBefore(start);
            int w = charWidth(codePoint);
            if (used + w > width) {
                break;
            }
            used += w;
            start -= Character.charCount(codePoint);
        }
        return text.substring(start);
    }

    /**
     * Puts text on the system clipboard as plain text under the given label.
     */
    public static void copyToClipboard(String label, String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * Colours every occurrence of each keyword in text, matching case exactly.
     */
    public static SpannableStringBuilder highlightKeywords(String text, int color, String... keywords) {
        return highlightKeywords(text, color, false, keywords);
    }

    /**
     * Colours every occurrence of each non-empty keyword in text. With ignoreCase, "Abc" also
     * matches the keyword "abc". A null text gives an empty builder.
     */
    public static SpannableStringBuilder highlightKeywords(String text, int color, boolean ignoreCase,
                                                           String... keywords) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || keywords == null) {
            return builder;
        }
        String source = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String target = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
            int index = source.indexOf(target);
            while (index >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), index, index + target.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = source.indexOf(target, index + target.length());
            }
        }
        return builder;
    }

    /**
     * True for a well-formed e-mail address.
     */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * True for an 11-digit mobile number starting with 1.
     */
    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE_NUMBER.matcher(text).matches();
    }

    private static int charWidth(int codePoint) {
        return codePoint < 0x80 ? 1 : 2;
    }
}
