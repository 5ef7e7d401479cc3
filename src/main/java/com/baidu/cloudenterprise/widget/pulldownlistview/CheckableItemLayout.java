package com.baidu.cloudenterprise.widget.pulldownlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.ICheckableItem;

/**
 * Root of a list row that a list in multiple-choice mode can check. Its child CheckBox with id
 * "checkbox", if any, shows in multiple-choice mode and mirrors the checked state; the layout's
 * drawable state carries state_checked for backgrounds.
 */
public class CheckableItemLayout extends RelativeLayout implements ICheckableItem {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;

    public CheckableItemLayout(Context context) {
        super(context);
    }

    public CheckableItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Outside multiple-choice mode the row is shown unchecked and without its check box.
     */
    @Override
    public void setChoiceMode(int mode) {
        CheckBox checkBox = getCheckBox();
        if (checkBox != null) {
            checkBox.setVisibility(mode == CHOICE_MODE_MULTIPLE ? View.VISIBLE : View.GONE);
        }
        if (mode != CHOICE_MODE_MULTIPLE) {
            setChecked(false);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
        CheckBox checkBox = getCheckBox();
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    private CheckBox getCheckBox() {
        return (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
