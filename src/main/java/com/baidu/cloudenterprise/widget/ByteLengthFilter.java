/*
 * Caps an edit text's content at a byte count measured in UTF-8. For each edit it builds the text
 * that would result and trims the inserted text from its end while that text is too long. Each
 * measured length is reported to the edit text's watcher.
 */
package com.baidu.cloudenterprise.widget;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

/**
 * 根据字节数来筛选
 */
class ByteLengthFilter implements InputFilter {
    final LengthLimitedEditText editText;

    ByteLengthFilter(LengthLimitedEditText editText) {
        this.editText = editText;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence result;
        result = source;
        try {
            boolean continueFilter;
            do {
                SpannableStringBuilder spannable = new SpannableStringBuilder(dest);
                // The replacement goes into a copy of dest, so the whole resulting text is
                // measured, not just the insertion.
                spannable.replace(dstart, dend, source.subSequence(start, end));
                byte[] byteArray = spannable.toString().getBytes("UTF-8");
                int byteLength = byteArray.length;
                continueFilter = byteLength > editText.mMaxByteLength;
                // The watcher is called on every pass, so one edit can report several lengths, and
                // the last one is the length that fits.
                if (editText.mEditTextWatcher != null) {
                    editText.mEditTextWatcher.onTextLengthChanged(byteLength);
                }
                if (continueFilter) {
                    // Drops one char from the end, and a second one if the new last char is a high
                    // surrogate, so a pair is never split. For example, with source "ab" plus an
                    // emoji (end 4), end becomes 3, then 2, giving "ab".
                    if (--end > start && Character.isHighSurrogate(source.charAt(end - 1))) {
                        end--;
                    }
                    result = source.subSequence(start, end);
                }
            } while (continueFilter);
        } catch (UnsupportedEncodingException e) {
            result = "Exception";
        }
        return result;
    }
}
