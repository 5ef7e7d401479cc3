/*
 * Plays the first user-guide screen as a chain of animations: a card, then a word image, then four
 * head images one after another. Each step lazily creates an ImageView, adds it to mLayout, and
 * starts an AnimationSet loaded once from resources, with this view as its listener.
 * onAnimationEnd matches the finished set and starts the next step, so the sequence advances only
 * through these callbacks. The card is placed above the text image, and the later images are
 * pinned to the card's top-left corner. Their offsets are multiplied by the inherited mRate. The
 * chain starts the first time window focus changes and runs once per instance.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.cloudenterprise.R;

public class FirstUserGuideAnimationView extends UserGuideAnimationView implements
        Animation.AnimationListener {

    private static final String TAG = "ThirdUserGuideAnimationView";

    /**
     * Each set is loaded on first use and kept, so onAnimationEnd can identify the step that
     * finished by comparing against these fields.
     */
    private AnimationSet mCardAnimationSet;

    private AnimationSet mWordAnimationSet;

    /**
     * All four head sets load the same animation resource, but each is a separate instance, so
     * each still identifies its own step in onAnimationEnd.
     */
    private AnimationSet mHead1AnimationSet;

    private AnimationSet mHead2AnimationSet;

    private AnimationSet mHead3AnimationSet;

    private AnimationSet mHead4AnimationSet;

    private ImageView mCardImage;

    private ImageView mWordImage;

    private ImageView mHeadImage1;

    private ImageView mHeadImage2;

    private ImageView mHeadImage3;

    private ImageView mHeadImage4;

    /**
     * This is never reset, and pauseAnim and clear do nothing, so the sequence cannot be replayed
     * on the same instance.
     */
    private boolean mIsStart = false;

    /**
     * Each pair is an x, y offset from the card's top-left corner before scaling by mRate. This
     * pair puts the word exactly on the card's corner.
     */
    private int[] mWordDeviation = { 0, 0 };

    /**
     * Example: if mRate is 1.5, 187 * 1.5 = 280.5 truncates to a left margin of 280, and -118 *
     * 1.5 gives a top margin of -177, which places the head above the card.
     */
    private int[] mHeadDeviation1 = { 187, -118 };

    private int[] mHeadDeviation2 = { -118, 42 };

    private int[] mHeadDeviation3 = { 262, 247 };

    private int[] mHeadDeviation4 = { -91, 357 };

    private final RelativeLayout mLayout ;

    private ImageView mTextImageView;

    private final View mParentView ;

    public FirstUserGuideAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a non-null root, inflate attaches the layout to this view and returns this view
        // itself, so the background is set on this view.
        mParentView = mInflater.inflate(R.layout.user_guide_view_layout, this);
        mParentView.setBackgroundResource(R.drawable.first_guide_background);
        mLayout = (RelativeLayout) mParentView.findViewById(R.id.layout_parent);
        mTextImageView = (ImageView) mParentView.findViewById(R.id.layout_text);
        mTextImageView.setImageResource(R.drawable.first_guide_text);
        // The text image needs a known id before initCardView runs, because the card is placed
        // ABOVE it by id.
        mTextImageView.setId(R.id.USER_GUIDE_3_TEXT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // This fires on both focus gain and focus loss. The mIsStart guard in startAnimation makes
        // only the first call start the chain.
        super.onWindowFocusChanged(hasWindowFocus);
        this.startAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // No branch handles mHead4AnimationSet, so the end of the fourth head animation ends the
        // chain.
        if (animation.equals(mCardAnimationSet)) {
            startWordAnimation();
        } else if(animation.equals(mWordAnimationSet)) {
            startHead1Animation();
        } else if(animation.equals(mHead1AnimationSet)) {
            startHead2Animation();
        } else if(animation.equals(mHead2AnimationSet)) {
            startHead3Animation();
        } else if(animation.equals(mHead3AnimationSet)) {
            startHead4Animation();
        }     
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void pauseAnim() {
    }

    @Override
    public void startAnimation() {
        if (!mIsStart) {
            mIsStart = true;
            // Only the card step is started here. Every later step is started from onAnimationEnd.
            startCardAnimation();
        }
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public void clear() {
        
    }
    
    private void startCardAnimation() {
        initCardView();
        initCardAnimationSet();
    }

    private void initCardView() {
        if (mCardImage == null) {
            mCardImage = new ImageView(mContext);
        }

        // Unlike the head images, the card and word backgrounds are set again on every call, not
        // only at creation.
        mCardImage.setBackgroundResource(R.drawable.first_guide_card);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, mTextImageView.getId());
        params.bottomMargin = (int) this.getResources().getDimension(R.dimen.user_guide_1_margin_bottom);
        // -1 is the value of RelativeLayout.TRUE, which turns the CENTER_HORIZONTAL rule on.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // This id must be set before the word and head images are added, because their ALIGN_TOP
        // and ALIGN_LEFT rules refer to it.
        mCardImage.setId(R.id.USER_GUIDE_3_CARD);
        mLayout.addView(mCardImage, params);
    }

    private void initCardAnimationSet() {
        if (mCardAnimationSet == null) {
            mCardAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.first_guide_card_anim);
        }

        // The listener is attached before the animation starts, so its end reaches onAnimationEnd
        // and moves the chain on.
        mCardAnimationSet.setAnimationListener(this);
        mCardImage.startAnimation(mCardAnimationSet);
    }

    private void startWordAnimation() {
        initWordView();
        initWordAnimationSet();
    }

    private void initWordView() {
        if (mWordImage == null) {
            mWordImage = new ImageView(mContext);
        }
        mWordImage.setBackgroundResource(R.drawable.first_guide_word);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mCardImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, mCardImage.getId());
        // The offset is multiplied by mRate and then truncated toward zero by the int cast.
        params.leftMargin =  (int) (mWordDeviation[0] * mRate);
        params.topMargin =  (int) (mWordDeviation[1] * mRate);
        mLayout.addView(mWordImage, params);
    }

    private void initWordAnimationSet() {
        if (mWordAnimationSet == null) {
            mWordAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.second_guide_alpha_anim);
        }

        mWordAnimationSet.setAnimationListener(this);
        mWordImage.startAnimation(mWordAnimationSet);
    }
    
    private void startHead1Animation() {
        initHead1View();
        initHead1AnimationSet();
    }

    /**
     * The background is set only when the image is first created, and the same applies to the
     * other three heads.
     */
    private void initHead1View() {
        if (mHeadImage1 == null) {
            mHeadImage1 = new ImageView(mContext);
            mHeadImage1.setBackgroundResource(R.drawable.first_guide_head_1);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mCardImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, mCardImage.getId());
        params.leftMargin =  (int) (mHeadDeviation1[0] * mRate);
        params.topMargin =  (int) (mHeadDeviation1[1] * mRate);
        mLayout.addView(mHeadImage1, params);
    }

    private void initHead1AnimationSet() {
        if (mHead1AnimationSet == null) {
            mHead1AnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.first_guide_head_anim);
        }
        // This set's end callback starts the second head.
        mHead1AnimationSet.setAnimationListener(this);
        mHeadImage1.startAnimation(mHead1AnimationSet);
    }
    
    private void startHead2Animation() {
        initHead2View();
        initHead2AnimationSet();
    }

    private void initHead2View() {
        if (mHeadImage2 == null) {
            mHeadImage2 = new ImageView(mContext);
            mHeadImage2.setBackgroundResource(R.drawable.first_guide_head_2);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mCardImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, mCardImage.getId());
        params.leftMargin =  (int) (mHeadDeviation2[0] * mRate);
        params.topMargin =  (int) (mHeadDeviation2[1] * mRate);
        mLayout.addView(mHeadImage2, params);
    }

    private void initHead2AnimationSet() {
        if (mHead2AnimationSet == null) {
            mHead2AnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.first_guide_head_anim);
        }
        // This set's end callback starts the third head.
        mHead2AnimationSet.setAnimationListener(this);
        mHeadImage2.startAnimation(mHead2AnimationSet);
    }
    
    private void startHead3Animation() {
        initHead3View();
        initHead3AnimationSet();
    }

    private void initHead3View() {
        if (mHeadImage3 == null) {
            mHeadImage3 = new ImageView(mContext);
            mHeadImage3.setBackgroundResource(R.drawable.first_guide_head_3);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mCardImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, mCardImage.getId());
        params.leftMargin =  (int) (mHeadDeviation3[0] * mRate);
        params.topMargin =  (int) (mHeadDeviation3[1] * mRate);
        mLayout.addView(mHeadImage3, params);
    }

    private void initHead3AnimationSet() {
        if (mHead3AnimationSet == null) {
            mHead3AnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.first_guide_head_anim);
        }
        // This set's end callback starts the fourth head.
        mHead3AnimationSet.setAnimationListener(this);
        mHeadImage3.startAnimation(mHead3AnimationSet);
    }
    
    private void startHead4Animation() {
        initHead4View();
        initHead4AnimationSet();
    }
    
    private void initHead4View() {
        if (mHeadImage4 == null) {
            mHeadImage4 = new ImageView(mContext);
            mHeadImage4.setBackgroundResource(R.drawable.first_guide_head_4);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, mCardImage.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, mCardImage.getId());
        params.leftMargin =  (int) (mHeadDeviation4[0] * mRate);
        params.topMargin =  (int) (mHeadDeviation4[1] * mRate);
        mLayout.addView(mHeadImage4, params);
    }

    private void initHead4AnimationSet() {
        if (mHead4AnimationSet == null) {
            mHead4AnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.first_guide_head_anim);
        }
        // The listener is still attached here, but onAnimationEnd has no branch for this set.
        mHead4AnimationSet.setAnimationListener(this);
        mHeadImage4.startAnimation(mHead4AnimationSet);
    }
}
