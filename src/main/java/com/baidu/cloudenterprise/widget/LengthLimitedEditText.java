package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose text is kept within a number of UTF-8 bytes: insertions that would pass the
 * limit are cut by ByteLengthFilter, which also reports each measured length to the watcher.
 */
public class LengthLimitedEditText extends EditText {

    /**
     * Told the byte length of the text an edit would give.
     */
    public interface EditTextWatcher {
        void onTextLengthChanged(int length);

        void onTextOverLength();
    }

    /**
     * No limit until setMaxByteLength.
     */
    int mMaxByteLength = Integer.MAX_VALUE;

    EditTextWatcher mEditTextWatcher;

    public LengthLimitedEditText(Context context) {
        super(context);
        init();
    }

    public LengthLimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LengthLimitedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[] { new ByteLengthFilter(this) });
    }

    public void setMaxByteLength(int maxByteLength) {
        mMaxByteLength = maxByteLength;
    }

    public void setEditTextWatcher(EditTextWatcher watcher) {
        mEditTextWatcher = watcher;
    }
}
