/*
 * Adds a tap-to-clear icon at the right end of a single-line AutoCompleteTextView. init installs
 * the icon and a TextWatcher; each text change sets the icon's drawable level to show whether
 * there is text to clear. onTouchEvent hit-tests touches against the icon, tracks a press in
 * mClean, and clears the text only when a press that stayed on the icon is released. Other touches
 * go to normal text view handling.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.baidu.cloudenterprise.R;

/**
 * An AutoCompleteTextView with a delete button at its right that clears the text.
 */
public class AutoCompleteTextWithDeleteButton extends AutoCompleteTextView {

    /**
     * Limits how wide the entered text may grow.
     */
    private static final int VERY_WIDE = 16 * 1024;

    /**
     * Intrinsic size of the icon set by setIcon, or -1 after setIcon(null); isOnDelete uses these
     * values to place the touch target.
     */
    private int mIconHeight;

    private int mIconWidth;


    public AutoCompleteTextWithDeleteButton(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutoCompleteTextWithDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context
     */
    public AutoCompleteTextWithDeleteButton(Context context) {
        this(context, null);
        init();
    }

    /**
     * Runs in the constructor body after the field initializers, so mTextWatcher and mDeleteIcon
     * are already set even though they are declared below. The length cap is VERY_WIDE divided by
     * the text size in pixels: a 32 px size gives 16384 / 32 = 512 characters.
     */
    private void init() {
        //确保我们只有一行
        setSingleLine(true);

        //阻止输入很宽
        setFilters(new InputFilter[] {
            new InputFilter.LengthFilter((int) Math.floor(VERY_WIDE / getTextSize()))
        });

        addTextChangedListener(mTextWatcher);
        if (mDelete == null) {
            mDelete = ContextCompat.getDrawable(getContext(), mDeleteIcon);
        }
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setIcon(mDelete);
        //确保我们的文字 不会被图标 挡住
        setPadding(14, 0, 4, 0);
        setCompoundDrawablePadding(13);
        // Sets the initial level from the current text, since the watcher fires only on later
        // changes.
        updateDeleteIcon();
    }



    /**
     * True while a press that began or moved on the icon is in progress; a release clears the text
     * only while this is set.
     */
    private boolean mClean = false;
    private int mDeleteIcon = R.drawable.edit_text_cancel;
    private Drawable mDelete;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        
        }

        @Override
        public void beforeTextChanged(CharSequence s,
                int start, int count,
                int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            // Runs on every edit, including the clear done by doDelete, so the icon drops to the
            // empty level after a clear.
            updateDeleteIcon();
        }
    };

    private void doDelete() {
        Editable editable = getEditableText();
        if (editable != null) {
            editable.clear();
        }
    }
    /*
     * Levels of the delete icon
     */
    private static final int DELETE_ICON_LEVEL_DELETE_CLEAN = 3;
    /**
     * The levels are 0 when text can be cleared, 1 while the icon is pressed, 2 when the view is
     * disabled with text, and 3 when the field is empty.
     */
    private static final int DELETE_ICON_LEVEL_DELETE_DELETE = 1;
    private static final int DELETE_ICON_LEVEL_ENABLE = 0;
    private static final int DELETE_ICON_LEVEL_DISABLE = 2;

    
    /**
     * Checks the point against the icon's box, which spans from width minus icon width minus right
     * padding up to width minus right padding, centred vertically. For a 300 px view, a 40 px icon
     * and 4 px padding, x from 256 to 296 hits. Each call also requests focus.
     */
    private boolean isOnDelete(int x, int y) {
        boolean flag = false;
        //首次点击时,获取焦点  
        requestFocus();
  
        int drawableRight = getWidth() - mIconWidth - getPaddingRight();
        int drawableLeft = drawableRight + mIconWidth;
        int drawableTop = (getHeight() - mIconHeight) / 2;
        int drawableBottom = drawableTop + mIconHeight;
        Rect rect = new Rect(drawableRight, drawableTop, drawableLeft, drawableBottom);
        if (rect.contains(x, y)) {
            flag = true;
        }
        return flag;
    }
    
    protected void setIcon(Drawable icon) {
        if (icon != null) {
            mIconWidth = icon.getIntrinsicWidth();
            mIconHeight = icon.getIntrinsicHeight();
            icon.setBounds(0, 0, mIconWidth, mIconHeight);
            setCompoundDrawables(null, null, icon, null);
            setGravity(Gravity.CENTER_VERTICAL);
            requestLayout();
        } else {
            mIconWidth = -1;
            mIconHeight = -1;
            setCompoundDrawables(null, null, null, null);
        }
    }

    private boolean isEmpty() {
        return TextUtils.isEmpty(getText().toString());
    }
    
    /**
     * Updates the delete icon at right for the current text.
     */
    final void updateDeleteIcon() {
        if (isEmpty()) {
            setIconLevel(DELETE_ICON_LEVEL_DELETE_CLEAN);
        } else {
            setIconLevel(DELETE_ICON_LEVEL_ENABLE);
        }
    }

    /**
     * Returns true only when the level actually changed, and does nothing when no icon is set.
     */
    private boolean setIconLevel(int level) {
        boolean result = false;
        if (mDelete != null && mDelete.getLevel() != level) {
            mDelete.setLevel(level);
            result = true;
        }
        return result;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // An empty field keeps the empty level whether the view is enabled or not.
        if (isEmpty()) {
            setIconLevel(DELETE_ICON_LEVEL_DELETE_CLEAN);
        } else {
            setIconLevel(enabled ?
                DELETE_ICON_LEVEL_ENABLE : DELETE_ICON_LEVEL_DISABLE);
        }

    }

    /**
     * Filters the suggestions again for the current text.
     */
    public void updateDropDown() {
        // Re-runs the adapter filter on the current text, passing 0 as the key code.
        super.performFiltering(getText(), 0);
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean result = true;
        if (!isEnabled()) {
            result = super.onTouchEvent(motionevent);
        } else {
            int action = motionevent.getAction();
            int x = (int) motionevent.getX();
            int y = (int) motionevent.getY();
            // A touch off the icon drops any pending clear, so dragging away before release
            // cancels it.
            if (!isOnDelete(x, y)) {
                mClean = false;
                if (mDelete.getLevel() == DELETE_ICON_LEVEL_DELETE_DELETE) {
                    setIconLevel(DELETE_ICON_LEVEL_ENABLE);
                }
                return super.onTouchEvent(motionevent);
            }
            /**
             * 不允许清空文本框
             */
            if (isEmpty()) {
                mClean = false;
                setIconLevel(DELETE_ICON_LEVEL_DELETE_CLEAN);
                return super.onTouchEvent(motionevent);
            }
            // Here the touch is on the icon and there is text. The event is consumed and returns
            // true without reaching the superclass.
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN: {
                    mClean = true;
                    setIconLevel(DELETE_ICON_LEVEL_DELETE_DELETE);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Clears only if the press was not cancelled or dragged off the icon before
                    // release.
                    if (mClean) {
                        mClean = false;
                        setIconLevel(DELETE_ICON_LEVEL_ENABLE);
                        doDelete();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    mClean = false;
                    setIconLevel(DELETE_ICON_LEVEL_ENABLE);
                    break;
                }
            }
        }
        return result;
    }

}
