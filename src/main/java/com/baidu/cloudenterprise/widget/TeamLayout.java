/*
 * Lays out team names as coloured chips in rows, wrapping to a new row when a row would be wider
 * than the screen minus the side padding. setTeams creates each label with createTeamText, adds it
 * to the current row, measures the row with getViewWidth, and moves the label to a fresh row when
 * the row became too wide. Rows are stacked in this vertical layout, and every row after the first
 * gets a 12 dp top margin.
 */
package com.baidu.cloudenterprise.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;

import java.util.ArrayList;

public class TeamLayout extends LinearLayout {
    private static final String TAG = "TeamLayout";

    public TeamLayout(Context context) {
        super(context);
    }

    public TeamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TeamLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TeamLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTeams(ArrayList<String> teams) {
        // For null or empty input, the existing children are kept, and the first child is made
        // visible.
        if (teams == null || teams.isEmpty()) {
            if (getChildAt(0) != null) {
                getChildAt(0).setVisibility(VISIBLE);
            }
            return;
        }

        removeAllViews();
        // Usable width is the screen width minus the content padding on both sides.
        int maxWidth = DisplayUtil.getScreenWidth()
                - getContext().getResources().getDimensionPixelSize(R.dimen.content_padding_screen) * 2;
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        LayoutParams textLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.rightMargin = DisplayUtil.dpToPx(10);
        LayoutParams rowLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowLayoutParams.topMargin = DisplayUtil.dpToPx(12);
        for (String team : teams) {
            TextView teamText = createTeamText(team);
            row.addView(teamText, textLayoutParams);
            // wrap to a new row when the current one gets wider than the screen
            if (getViewWidth(row) > maxWidth) {
                // The label that overflowed starts the new row. A single label wider than maxWidth
                // still sits alone in its row; it is neither split nor shortened here.
                row.removeView(teamText);
                row = new LinearLayout(getContext());
                addView(row, rowLayoutParams);
                row.addView(teamText, textLayoutParams);
            }
        }
    }

    protected TextView createTeamText(String team) {
        TextView teamText = new TextView(getContext());
        teamText.setBackgroundResource(R.drawable.sub_admin_role_bg);
        teamText.setSingleLine(true);
        teamText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue));
        teamText.setText(team);
        return teamText;
    }

    /**
     * Re-measures the row after each added label so its width includes that label.
     */
    protected int getViewWidth(LinearLayout rowLayout) {
        rowLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return rowLayout.getMeasuredWidth();
    }

}
