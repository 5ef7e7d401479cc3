/*
 * A RelativeLayout that inflates one layout holding three panels of a trial-space guide: the
 * begin, running and end panels. Each show method makes its own panel visible, hides the other
 * two, and fills that panel's title from strings in a Bundle. An "X" placeholder is swapped for a
 * live value and coloured red, and a button phrase inside the text can be made tappable. Taps on
 * the unlock button and the two close areas go to the listener set by setOnProbationaryListener,
 * and do nothing while none is set. The show methods and clicks use views bound only by the
 * two-argument constructor.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.storge.config.ServerFeatureConfig;

/**
 * 试用空间的引导页
 */
public class ProbationaryGuideView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ProbationaryGuideView";

    /**
     * Assigned only in the AttributeSet constructor.
     */
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null until setOnProbationaryListener is called, so every callback is null-checked
     * before use.
     */
    OnProbationaryGuideListener mOnProbationaryListener;

    private RelativeLayout mProbationaryBegin;
    private LinearLayout mCloseGuideLayout;
    private Button mFreeProbationaryButton;
    private TextView mFreeProbationaryTitle;

    private RelativeLayout mProbationaryRunning;
    private TextView mProbationaryRunningTitle;

    private RelativeLayout mProbationaryEnd;
    private LinearLayout mCloseEndGuideLayout;
    private TextView mProbationaryEndTitle;

    /**
     * Read on each showProbationaryBegin call for the percentage put into the begin text.
     */
    private ServerFeatureConfig mCfgConfigSystemLimit = ServerFeatureConfig.getInstance();

    /**
     * Placeholder token in server-supplied text. Every occurrence is replaced, but only the first
     * one gets the red span.
     */
    private static final String REPLACE_STRING = "X";//替换字符
    /**
     * A usedPercent of exactly 20 counts as reaching the limit and selects the normal end text. A
     * value of 19 selects the not-good text.
     */
    private static final int PERCENT_LIMIT = 20;//解锁空间容量使用是否超标的限制百分比

    /**
     * This constructor inflates nothing and binds no views, so the show methods need an instance
     * built with the AttributeSet constructor.
     */
    public ProbationaryGuideView(Context context) {
        super(context);
    }

    public ProbationaryGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly here, so the
        // findViewById calls below can find them.
        mInflater.inflate(R.layout.probationary_guide_layout, this);
        mProbationaryBegin = (RelativeLayout) findViewById(R.id.probationary_begin_layout);
        mCloseGuideLayout = (LinearLayout) findViewById(R.id.close_begin_probationary_guide_layout);
        mCloseGuideLayout.setOnClickListener(this);
        mFreeProbationaryButton = (Button) findViewById(R.id.btn_free_probationary);
        mFreeProbationaryButton.setOnClickListener(this);
        mFreeProbationaryTitle = (TextView) findViewById(R.id.guide_title);

        mProbationaryRunning = (RelativeLayout) findViewById(R.id.probationary_running_layout);
        mProbationaryRunningTitle = (TextView) findViewById(R.id.running_guide_title);

        mProbationaryEnd = (RelativeLayout) findViewById(R.id.probationary_end_layout);
        mCloseEndGuideLayout = (LinearLayout) findViewById(R.id.close_end_probationary_guide_layout);
        mCloseEndGuideLayout.setOnClickListener(this);
        mProbationaryEndTitle = (TextView) findViewById(R.id.guide_end_title);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; all three targets get this view as their listener
        // in the constructor.
        int id = v.getId();
        switch (id) {
            case R.id.btn_free_probationary:// 解锁免费空间
                if (mOnProbationaryListener != null) {
                    mOnProbationaryListener.onProbationaryClick();
                }
                break;
            case R.id.close_begin_probationary_guide_layout:
                // true tells the listener the begin panel's close area was tapped.
                onProbationaryGuideClose(true);
                break;
            case R.id.close_end_probationary_guide_layout:
                // false marks the end panel's close area.
                onProbationaryGuideClose(false);
            default:
                break;
        }
    }

    /**
     * 关闭解锁空间引导页
     */
    private void onProbationaryGuideClose(boolean isBeginGuide) {
        if (mOnProbationaryListener != null) {
            mOnProbationaryListener.onProbationaryGuideClose(isBeginGuide);
        }
    }

    /**
     * 显示开始解锁空间时的引导页
     */
    public void showProbationaryBegin(Bundle bundle) {
        // Exactly one of the three panels is visible after any show call.
        mProbationaryBegin.setVisibility(View.VISIBLE);
        mProbationaryRunning.setVisibility(View.GONE);
        mProbationaryEnd.setVisibility(View.GONE);

        // Unlike the other show methods, the text is used without an empty check, so the Bundle
        // must carry this string.
        String beforeIntroDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.BEFORE_INTRO_DOWN");//注：文案中的百分比是动态的，需要替换
        String beforeBtnMsgDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.BEFORE_BUTTON_MSG_DOWN");//点击按钮的文案
        mFreeProbationaryButton.setText(beforeBtnMsgDown);
        // A configured value of 20 gives "20%".
        String replaceStr = mCfgConfigSystemLimit.probationaryBeginGuidePercent + "%";//百分比来自于配置
        if (beforeIntroDown.contains(REPLACE_STRING)) {
            // Indices come from the original text, which stays valid because nothing before the
            // first X changes. For "Save X now" with "20%": start 5, end 5 + 3 = 8, colouring
            // "20%" in "Save 20% now".
            int startIndex = beforeIntroDown.indexOf(REPLACE_STRING);
            int endIndex = startIndex + replaceStr.length();

            SpannableString spannableString = new SpannableString(
                    beforeIntroDown.replace(REPLACE_STRING, replaceStr));
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                    R.color.red)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mFreeProbationaryTitle.setText(spannableString);
        } else {
            mFreeProbationaryTitle.setText(beforeIntroDown);
        }

    }

    /**
     * 显示空间容量增长页的引导页
     * @param elapseTime 已经过去的时间
     */
    public void showProbationaryRunning(Bundle bundle, long elapseTime) {
        // Same panel switch as showProbationaryBegin, with the running panel shown.
        mProbationaryBegin.setVisibility(View.GONE);
        mProbationaryRunning.setVisibility(View.VISIBLE);
        mProbationaryEnd.setVisibility(View.GONE);

        String introDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.INCRING_INTRO_DOWN");//注：文案中的时间是动态的，需要替换
        String runningBtnMsgDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.INCRING_BUTTON_MSG_DOWN");

        // If the text is empty or missing, the running title keeps whatever an earlier call set.
        if (!TextUtils.isEmpty(introDown)) {
            // Minutes are counted in total, so an hour or more adds to them: 3,725,000 ms (1 h 2 min
            // 5 s) shows as "62:05". The duration is not tied to any time zone.
            long totalSeconds = elapseTime / 1000;
            String replaceStr = String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
            // Three outcomes follow: placeholder present, placeholder absent but the button phrase
            // present, or plain text.
            if (introDown.contains(REPLACE_STRING)) {
                int startIndex = introDown.indexOf(REPLACE_STRING);
                int endIndex = startIndex + replaceStr.length();
                //定制化文案
                String content = introDown.replace(REPLACE_STRING, replaceStr);
                SpannableString spannableString = new SpannableString(content);
                spannableString.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                // The button phrase is searched in the replaced content, so its index already
                // accounts for the inserted time text.
                if (!TextUtils.isEmpty(runningBtnMsgDown)) {
                    if (content.contains(runningBtnMsgDown)) {
                        // 按钮文案加点击事件
                        int bStartIndex = content.indexOf(runningBtnMsgDown);
                        int bEndIndex = bStartIndex + runningBtnMsgDown.length();
                        spannableString.setSpan(new AdminFeedbackSpanOne(this),
                                bStartIndex, bEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod makes the TextView route touches to the clickable
                        // spans in its text; without it a span in the title receives no taps.
                        mProbationaryRunningTitle.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
                mProbationaryRunningTitle.setText(spannableString);
            } else if(!TextUtils.isEmpty(runningBtnMsgDown) && introDown.contains(runningBtnMsgDown)){
                // 按钮文案加点击事件
                SpannableString spannableString = new SpannableString(introDown);
                int bStartIndex = introDown.indexOf(runningBtnMsgDown);
                int bEndIndex = bStartIndex + runningBtnMsgDown.length();
                spannableString.setSpan(new AdminFeedbackSpanTwo(this),
                        bStartIndex, bEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mProbationaryRunningTitle.setMovementMethod(LinkMovementMethod.getInstance());
                mProbationaryRunningTitle.setText(spannableString);
            } else {
                // Neither placeholder nor button phrase found: text shown as is, with no spans.
                mProbationaryRunningTitle.setText(introDown);
            }
        }
    }

    /**
     * 显示容量增长结束后引导页
     */
    public void showProbationaryEnd(Bundle bundle, int usedPercent) {
        mProbationaryBegin.setVisibility(View.GONE);
        mProbationaryRunning.setVisibility(View.GONE);
        mProbationaryEnd.setVisibility(View.VISIBLE);

        //可点击的按钮文案
        String afterBtnMsgDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.AFTER_BUTTON_MSG_DOWN");

        // For example, 35 takes this branch and shows "35%" in red, while 12 falls through to the
        // not-good text, which has no placeholder.
        if (usedPercent >= PERCENT_LIMIT) {
            //空间容量增长结束正常的文案
            String afterIntroDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.AFTER_INTRO_DOWN");
            //注：文案中的百分比是动态的，需要替换
            if(!TextUtils.isEmpty(afterIntroDown)) {
                // Unlike the begin text, the percentage here comes from the caller rather than
                // from config.
                String replaceStr = usedPercent + "%";
                if (afterIntroDown.contains(REPLACE_STRING)) {
                    int startIndex = afterIntroDown.indexOf(REPLACE_STRING);
                    int endIndex = startIndex + replaceStr.length();
                    //定制化文案
                    String content = afterIntroDown.replace(REPLACE_STRING, replaceStr);
                    SpannableString spannableString = new SpannableString(content);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)),
                            startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // An empty or missing button phrase leaves just the red percentage span.
                    if (!TextUtils.isEmpty(afterBtnMsgDown)) {
                        if(content.contains(afterBtnMsgDown)) {
                            // 按钮文案加点击事件
                            int bStartIndex = content.indexOf(afterBtnMsgDown);
                            int bEndIndex = bStartIndex + afterBtnMsgDown.length();
                            spannableString.setSpan(new AdminFeedbackSpanThree(this),
                                    bStartIndex, bEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mProbationaryEndTitle.setMovementMethod(LinkMovementMethod.getInstance());
                            mProbationaryEndTitle.setText(spannableString);
                            // Returns early so the setText below, meant for text without the
                            // button phrase, is not run a second time.
                            return;
                        }
                    }
                    //未含按钮文案
                    mProbationaryEndTitle.setText(spannableString);
                } else {
                    mProbationaryEndTitle.setText(afterIntroDown);
                }
            }
        } else {
            //空间容量增长结束容量使用不足的文案
            String afterIntroNotGoodDown = bundle.getString("com.baidu.cloudenterprise.transfer.extra.AFTER_INTRO_DOWN_NOT_GOOD");
            // Empty or missing not-good text leaves the end title unchanged.
            if (!TextUtils.isEmpty(afterIntroNotGoodDown)) {
                if(!TextUtils.isEmpty(afterBtnMsgDown)){
                    // Only this case adds a span. Both else branches show the text plain.
                    if (afterIntroNotGoodDown.contains(afterBtnMsgDown)) {
                        // 按钮文案加点击事件
                        SpannableString spannableString = new SpannableString(afterIntroNotGoodDown);
                        int bStartIndex = afterIntroNotGoodDown.indexOf(afterBtnMsgDown);
                        int bEndIndex = bStartIndex + afterBtnMsgDown.length();
                        spannableString.setSpan(
                                new AdminFeedbackSpanFour(this),
                                bStartIndex, bEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mProbationaryEndTitle.setMovementMethod(LinkMovementMethod.getInstance());
                        mProbationaryEndTitle.setText(spannableString);
                    } else {
                        mProbationaryEndTitle.setText(afterIntroNotGoodDown);
                    }
                } else {
                    mProbationaryEndTitle.setText(afterIntroNotGoodDown);
                }
            }
        }
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setOnProbationaryListener(OnProbationaryGuideListener listener) {
        // Replaces any earlier listener. Passing null turns off all callbacks, since each call
        // site checks for null.
        mOnProbationaryListener = listener;
    }

    /**
     * 空间解锁页面的监听器
     */
    public interface OnProbationaryGuideListener {
        void onProbationaryClick();
        void onFeedbackAdmin();
        /**
         * stop is true when the begin panel's close area was tapped and false for the end panel's.
         */
        void onProbationaryGuideClose(boolean stop);
    }
}
