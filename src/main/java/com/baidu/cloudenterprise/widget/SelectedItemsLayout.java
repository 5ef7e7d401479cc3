/*
 * Lays out selected team or member entries as rows of tags that wrap to a new line. setTeams adds
 * each entry to the current row, measures that row, and moves the entry to a fresh row when the
 * row grows wider than the screen minus side padding. It also adds up a total height that callers
 * read through getRealHeight. Clicking an entry goes through a TeamTextClickListener built with
 * this layout.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.teamadmin.OnSelectViewClickListener;

import java.util.ArrayList;

public class SelectedItemsLayout extends LinearLayout {

    private static final String TAG = "SelectedItemsLayout";

    /**
     * Width limit passed to ellipsizeTextByNumber for entry names.
     */
    private static final int MAX_NAME_LEN = 18;

    private int mPadding = 0;

    private int mTopMargin = 0;

    private int mRightMargin = 0;

    private LayoutInflater mInflater;

    /**
     * Height worked out by setTeams: twice the padding plus the first row, then each extra row
     * plus its top margin.
     */
    private int mRealHeight;

    OnSelectViewClickListener mListener;

    public SelectedItemsLayout(Context context) {
        super(context);
        init(context);
    }

    public SelectedItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SelectedItemsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SelectedItemsLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mPadding = context.getResources().getDimensionPixelSize(
                R.dimen.content_padding_screen);
        
        mTopMargin = DisplayUtil.dpToPx(12);
        mRightMargin = DisplayUtil.dpToPx(10);
    }

    public void setTeams(ArrayList<ShareUserItemInfo> teams) {
        // Old rows are cleared first. For a null or empty list the layout ends up empty, but
        // mRealHeight keeps its previous value.
        removeAllViews();

        if (teams != null && !teams.isEmpty()) {
            mRealHeight = 0;

            // 屏幕宽度减去左右padding的宽度
            int screenWith = DisplayUtil.getScreenWidth() - getContext().getResources()
                    .getDimensionPixelSize(R.dimen.content_padding_screen) * 2;

            LinearLayout lastline = new LinearLayout(getContext());
            addView(lastline);

            LinearLayout.LayoutParams params1 = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every entry shares this params object, so each gets the same right gap.
            params1.rightMargin = mRightMargin;

            LinearLayout.LayoutParams params2 = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row after the first shares this params object, which gives it the top margin.
            params2.topMargin = mTopMargin;

            for (ShareUserItemInfo item : teams) {
                View textview = createTeamText(item);
                lastline.addView(textview, params1);

                // The first entry sets the starting height, so a one-row list reports padding * 2
                // plus that row.
                if (mRealHeight == 0) {
                    mRealHeight = mPadding * 2 + getViewHeight(lastline);
                }

                // The entry is added before the check, so the measured width includes it. If a
                // single entry is wider than the screen on its own, it still moves to a new row
                // and stays there.
                if (getViewWidth(lastline) > screenWith) {
                    lastline.removeView(textview);

                    lastline = new LinearLayout(getContext());
                    addView(lastline, params2);

                    lastline.addView(textview, params1);

                    // Each new row adds its own height plus the gap above it, matching the margin
                    // in params2.
                    mRealHeight += getViewHeight(lastline) + mTopMargin;
                }
            }
        }
    }

    /**
     * Each entry view keeps its item as the tag, and group items show the left image while other
     * items hide it.
     */
    private View createTeamText(ShareUserItemInfo team) {
        View view = mInflater.inflate(R.layout.member_selected_item_layout, null);

        View img = view.findViewById(R.id.left_img);
        if (team.mIsGroup) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(ellipsizeTextByNumber(team.mName, MAX_NAME_LEN));
        view.setTag(team);
        view.setOnClickListener(new TeamTextClickListener(this));
        return view;
    }

    /**
     * At the limit or above, the text becomes a head and a tail of maxLen / 2 each, joined by
     * "..."; with 18 that is 9 + "..." + 9. Text with a display width of exactly maxLen is also
     * shortened, because the test uses >=.
     */
    public static String ellipsizeTextByNumber(String text, int maxLen) {
        int length = StringUtil.getDisplayWidth(text);
        if (length >= maxLen) {
            return StringUtil.truncateToWidth(text, maxLen / 2) + "..."
                    + StringUtil.truncateToWidthFromEnd(text, maxLen / 2);
        } else {
            return text;
        }
    }

    /**
     * Measures the row again before reading it, so the width reflects any child just added or
     * removed.
     */
    private int getViewWidth(LinearLayout ll) {
        ll.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return ll.getMeasuredWidth();
    }

    private int getViewHeight(LinearLayout ll) {
        ll.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return ll.getMeasuredHeight();
    }

    public void setOnSelectViewClickListener(OnSelectViewClickListener listener) {
        mListener = listener;
    }

    public int getRealHeight() {
        return mRealHeight;
    }
}
