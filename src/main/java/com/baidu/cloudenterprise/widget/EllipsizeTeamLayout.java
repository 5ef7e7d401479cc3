/*
 * Lays out team names as text labels packed into horizontal rows that are added to this
 * TeamLayout, starting a new row when a label would overflow the screen width less content
 * padding. Rows are capped at two. On the last row, a label that will not fit with 40dp kept free
 * is swapped for an ellipsis icon, and addItem reports true. createTeamText shortens long names to
 * head, replacement text and tail, and adds a group icon for shared teams. The current row and row
 * count persist across addItem calls until clearViews resets them.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;

/**
 * 可以做到多余的项目用图标替换的TeamLayout子类
 */
public class EllipsizeTeamLayout extends TeamLayout {
    @SuppressWarnings("unused")
    private static final String TAG = "EllipsizeTeamLayout";

    /**
     * Width, in StringUtil display-width units, above which createTeamText shortens a name.
     */
    private final int mMaxText = 18; //标签最大宽度
    private final int mMaxLins = 2; //标签最大行数

    /**
     * Row now receiving labels; null means no row exists yet, so the next addItem creates one and
     * counts it.
     */
    private LinearLayout mCurrentLayout;
    private int mCurrentLines = 0;

    public EllipsizeTeamLayout(Context context) {
        super(context);
    }

    public EllipsizeTeamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizeTeamLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EllipsizeTeamLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void clearViews() {
        removeAllViews();
        mCurrentLayout = null;
        mCurrentLines = 0;
    }

    /**
     * Returns true only when the label did not fit on the last allowed row and an ellipsis icon
     * went in its place; every other path adds the label and returns false.
     */
    public boolean addItem(String name, boolean shared) {
        int displayWidth = DisplayUtil.getScreenWidth() - 2 * getContext().getResources().
                getDimensionPixelSize(R.dimen.content_padding_screen);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtil.dpToPx(5);
        params.bottomMargin = DisplayUtil.dpToPx(5);
        if (mCurrentLayout == null) {
            mCurrentLayout = new LinearLayout(getContext());
            addView(mCurrentLayout, params);
            mCurrentLines++;
        }

        TextView tv = createTeamText(name, shared);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DisplayUtil.dpToPx(10);
        LinearLayout.LayoutParams glp;
        // On the last row the label is tried with 40dp held back; if the row then overflows, the
        // label is removed and the 14x22dp ellipsis icon is added instead.
        if (mCurrentLines == mMaxLins) {
            ImageView iv = new ImageView(getContext());
            glp = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(14), DisplayUtil.dpToPx(22));
            glp.rightMargin = DisplayUtil.dpToPx(10);
            iv.setImageResource(R.drawable.ellipsis_icon);
            mCurrentLayout.addView(tv, lp);
            displayWidth -= DisplayUtil.dpToPx(40);
            if (getViewWidth(mCurrentLayout) > displayWidth) {
                mCurrentLayout.removeView(tv);
                mCurrentLayout.addView(iv, glp);
                return true;
            }
        } else {
            mCurrentLayout.addView(tv, lp);
            displayWidth -= DisplayUtil.dpToPx(10);
            // An overflow on an earlier row moves the label onto a fresh row, so with a limit of 2
            // an overflow on row 1 makes row 2 current.
            if (getViewWidth(mCurrentLayout) > displayWidth) {
                mCurrentLayout.removeView(tv);
                mCurrentLayout = new LinearLayout(getContext());
                mCurrentLayout.addView(tv, lp);
                addView(mCurrentLayout, params);
                mCurrentLines++;
            }
        }
        return false;
    }

    protected TextView createTeamText(String name, boolean shared) {
        TextView tv = super.createTeamText(name);
        tv.setHeight(DisplayUtil.dpToPx(22));
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        // Example: if the head truncated to width 9 measures 9, the tail gets 18 - 9 = 9, giving
        // head, replacement text, tail. A head measuring 8 leaves 10 for the tail.
        if (StringUtil.getDisplayWidth(name) > mMaxText) {
            StringBuilder shortName = new StringBuilder();
            String shortNameStart = StringUtil.truncateToWidth(name, 9);
            String replace = getResources().getString(R.string.replace);
            String shortNameEnd = StringUtil.truncateToWidthFromEnd(name,
                    mMaxText - StringUtil.getDisplayWidth(shortNameStart));
            shortName.append(shortNameStart);
            shortName.append(replace);
            shortName.append(shortNameEnd);
            tv.setText(shortName.toString());
        }
        if (shared) {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.group_icon);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // first from its minimum size.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tv.setCompoundDrawables(icon, null, null, null);
            tv.setCompoundDrawablePadding(DisplayUtil.dpToPx(6));
        }
        return tv;
    }
}
