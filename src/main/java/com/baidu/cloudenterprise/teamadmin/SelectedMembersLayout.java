/*
 * Bottom selection bar with a summary line, count badges, a confirm button and an expandable panel
 * listing the chosen users and groups. The presenter calls setSelectedCounts after each load to
 * refresh the panel, the summary text and whether confirm is enabled. toggleExpand slides
 * contentLayout with a TranslateAnimation and hands the end of the animation to the expand or
 * collapse listener. mIsExpanded is shared by toggleExpand, setSelectedCounts and the
 * package-visible listeners, and expansion is refused while confirm is disabled, that is, while
 * nothing is selected.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.SelectedItemsLayout;

import java.util.ArrayList;

class SelectedMembersLayout extends LinearLayout {

    SelectedItemsLayout mSelectedMembersView;

    View mExpandedView;

    private TextView selectedText;

    private View topLayout;

    private View contentLayout;

    ImageView mExpandButton;

    private Button confirmButton;

    /**
     * Badge size in pixels, read once from selected_text_bg_size and passed to every count span.
     */
    private int textBgSize;

    /**
     * Made visible when the panel expands.
     */
    View mHiddenOnCollapseView;

    /**
     * Flipped when an animation starts, not when it ends, so a second toggle during the 300 ms
     * slide reverses direction at once.
     */
    boolean mIsExpanded = false;

    OnSelectViewClickListener mOnConfirmListener;

    private AnimationListener expandListener = new ExpandAnimationListener(this);

    private AnimationListener collapseListener = new CollapseAnimationListener(this);

    public SelectedMembersLayout(Context context) {
        super(context);

        initViews(context);
    }

    public SelectedMembersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(11)
    public SelectedMembersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public SelectedMembersLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor runs this, and the list panel starts hidden until the first expand.
     */
    private void initViews(Context context){
        textBgSize = getResources().getDimensionPixelSize(R.dimen.selected_text_bg_size);

        final LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.admin_selected_layout, this);

        contentLayout = findViewById(R.id.content_layout);
        mSelectedMembersView = (SelectedItemsLayout) findViewById(R.id.selected_layout);
        mSelectedMembersView.setVisibility(GONE);

        mExpandedView = findViewById(R.id.space_view);
        mHiddenOnCollapseView = findViewById(R.id.line2);

        mExpandedView.setOnClickListener(new SelectedMembersToggleListener(this));

        selectedText = (TextView)findViewById(R.id.selected_text);
        topLayout = findViewById(R.id.top_layout);
        topLayout.setOnClickListener(new SelectedMembersExpandedToggleListener(this));

        mExpandButton = (ImageView) findViewById(R.id.top_arrow_button);
        ((View)mExpandButton.getParent()).setOnClickListener(new SelectedMembersClickListener(this));

        confirmButton = (Button)findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new SelectedMembersConfirmListener(this));
        ((View)confirmButton.getParent())
                .setOnClickListener(new SelectedMembersCollapsedToggleListener(this));
    }

    /**
     * Offsets are fractions of contentLayout's own height. With a top bar of 100 px and a list of
     * 300 px, the total is 400 and the fraction is 300/400 = 0.75. Expanding starts 0.75 down and
     * slides to 0, while collapsing runs from 0 to 0.75.
     */
    final void toggleExpand(){
        float toYValue;
        float fromYValue;
        float totalHeight = topLayout.getHeight() *1.0f
                + mSelectedMembersView.getRealHeight();
        if (mIsExpanded) {
            toYValue = 0.0f;
            fromYValue = mSelectedMembersView.getRealHeight() / (totalHeight *1.0f);

            mIsExpanded = false;

            Animation anim = createSlideAnimation(toYValue, fromYValue);
            anim.setAnimationListener(collapseListener);
            contentLayout.startAnimation(anim);

            StatisticsReporter.getInstance().record("close_selected_view");
        } else {
            // Confirm is enabled only when something is selected, so an empty selection can never
            // expand.
            if(confirmButton.isEnabled()){
                toYValue = mSelectedMembersView.getRealHeight() / (totalHeight *1.0f);
                fromYValue = 0.0f;

                mIsExpanded = true;

                mHiddenOnCollapseView.setVisibility(VISIBLE);
                mSelectedMembersView.setVisibility(VISIBLE);
                int padding = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.content_padding_screen);
                // Padding is applied on each expand, using content_padding_screen on all four
                // sides.
                mSelectedMembersView.setPadding(padding, padding, padding, padding);
                Animation anim = createSlideAnimation(toYValue, fromYValue);
                anim.setAnimationListener(expandListener);
                contentLayout.startAnimation(anim);

                StatisticsReporter.getInstance().record("expand_selected_view");
            }
        }
    }

    /**
     * The summary uses a different string per case. When users and groups are both selected, the
     * group count is formatted first and the user count second, and each number gets a badge span.
     */
    public void setSelectedCounts(ArrayList<ShareUserItemInfo> items, int userCount, int teamCount) {

        mSelectedMembersView.setTeams(items);

        String selectedString;
        String firstCount = null;
        String secondCount = null;

        if(userCount != 0 && teamCount != 0){
            confirmButton.setEnabled(true);
            selectedString = getContext().getResources().getString(R.string.selected_members_groups_count,teamCount,userCount);
            firstCount = String.valueOf(teamCount);
            secondCount = String.valueOf(userCount);
        }else if(userCount != 0){
            confirmButton.setEnabled(true);
            selectedString = getContext().getResources().getString(R.string.selected_members_count,userCount);
            firstCount = String.valueOf(userCount);
        }else if(teamCount != 0){
            confirmButton.setEnabled(true);
            selectedString = getContext().getResources().getString(R.string.selected_groups_count,teamCount);
            firstCount = String.valueOf(teamCount);
        }else{
            confirmButton.setEnabled(false);
            selectedString = getContext().getResources().getString(R.string.selected_members_count,userCount);
            firstCount = String.valueOf(userCount);
        }

        // Locates the first count's digits in the formatted text. The badge's number repeats the
        // same choice as firstCount: groups if any, otherwise users.
        int start = selectedString.indexOf(firstCount);
        SpannableStringBuilder builder = new SpannableStringBuilder(selectedString);
        builder.setSpan(createCountSpan(teamCount != 0 ? teamCount : userCount), start,
                start + firstCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        if(!TextUtils.isEmpty(secondCount)){
            // The second search starts after the first match, so equal counts such as 2 groups and
            // 2 users still badge two different places.
            int secondStart = selectedString.indexOf(secondCount, start + firstCount.length());
            builder.setSpan(createCountSpan(userCount), secondStart,
                    secondStart + secondCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        selectedText.setText(builder);

        // Removing the last selection while expanded collapses the panel automatically.
        if(userCount == 0 && teamCount == 0 && mIsExpanded){
            toggleExpand();
        }
    }

    private ReplacementSpan createCountSpan(int count){
        ReplacementSpan span;
        // 99 uses the oval span and 100 or more uses the rounded span; both are drawn in
        // blue_theme and white at the badge size.
        if(count < 100){
            span = new OvalBackgroundSpan(getContext(), R.color.blue_theme,
                    R.color.white, textBgSize);
        } else {
            span = new RoundedBackgroundSpan(getContext(), R.color.blue_theme,
                    R.color.white, textBgSize);
        }

        return span;
    }

    public void setOnSelectViewClickListener(OnSelectViewClickListener listener){
        // The same listener serves the confirm button and is forwarded to the panel listing the
        // selected items.
        mOnConfirmListener = listener;
        mSelectedMembersView.setOnSelectViewClickListener(listener);
    }


    Animation createSlideAnimation(float toYValue, float fromYValue){
        // Type 1 is Animation.RELATIVE_TO_SELF, and X stays at 0. The first argument becomes the
        // starting Y offset and the second the ending one, so callers pass the start first.
        TranslateAnimation slide = new TranslateAnimation(1, 0, 1, 0,
                1, toYValue, 1, fromYValue);
        slide.setDuration(300);

        return slide;
    }


}
