/*
 * Draws the second page of the user guide: the constructor inflates the shared guide layout into
 * this view and sets the page's background and text image. The first startAnimation call adds the
 * card image above that text and fades it in. pauseAnim and clear only stop the fade, so the card
 * is never removed.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.cloudenterprise.R;

/**
 * Second guide page: its card fades in above the page's text the first time the page is shown.
 */
public class SecondUserGuideAnimationView extends UserGuideAnimationView {

    private final RelativeLayout mLayout;

    private ImageView mCardImage;

    private AnimationSet mCardAnimationSet;

    /**
     * Set on the first start and never reset, so later startAnimation calls do nothing and the
     * card is added only once.
     */
    private boolean mIsStart = false;

    public SecondUserGuideAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as the root, inflate attaches the layout to this view and returns this
        // view, so the background is set on the page itself.
        View parentView = mInflater.inflate(R.layout.user_guide_view_layout, this);
        parentView.setBackgroundResource(R.drawable.second_guide_background);
        mLayout = (RelativeLayout) parentView.findViewById(R.id.layout_parent);
        ImageView textImageView = (ImageView) parentView.findViewById(R.id.layout_text);
        textImageView.setImageResource(R.drawable.second_guide_text);
    }

    @Override
    public void startAnimation() {
        if (!mIsStart) {
            mIsStart = true;
            initCardView();
            // The cast needs the anim resource's root element to be a set; any other root type
            // fails here with a ClassCastException.
            mCardAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext,
                    R.anim.second_guide_alpha_anim);
            mCardImage.startAnimation(mCardAnimationSet);
        }
    }

    /**
     * Stops the fade where it is; the card then shows in full.
     */
    @Override
    public void pauseAnim() {
        // Null until the first startAnimation, so a pause before that is a no-op.
        if (mCardImage != null) {
            mCardImage.clearAnimation();
        }
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public void clear() {
        pauseAnim();
    }

    private void initCardView() {
        mCardImage = new ImageView(mContext);
        mCardImage.setBackgroundResource(R.drawable.second_guide_card);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card sits just above the text image, centred across the page.
        params.addRule(RelativeLayout.ABOVE, R.id.layout_text);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // getDimension gives pixels as a float; the cast drops the fraction, e.g. 24.75 becomes
        // 24.
        params.bottomMargin = (int) getResources().getDimension(R.dimen.user_guide_1_margin_bottom);
        mLayout.addView(mCardImage, params);
    }
}
