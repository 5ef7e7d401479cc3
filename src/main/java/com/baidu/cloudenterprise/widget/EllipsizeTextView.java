package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text view that cuts long text in the middle, and can colour given words in its
 * current text.
 */
public class EllipsizeTextView extends TextView {

    public EllipsizeTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * Colours every occurrence of each word in the current text, ignoring case. Null or empty
     * words are skipped.
     */
    public void setHighlightText(String[] highlights, int color) {
        CharSequence text = getText();
        if (highlights == null || TextUtils.isEmpty(text)) {
            return;
        }
        Spannable spannable = new SpannableString(text);
        String lowerText = text.toString().toLowerCase();
        for (String word : highlights) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            String lowerWord = word.toLowerCase();
            int start = lowerText.indexOf(lowerWord);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerWord.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lowerText.indexOf(lowerWord, start + lowerWord.length());
            }
        }
        setText(spannable);
    }
}
