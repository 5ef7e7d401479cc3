package com.baidu.cloudenterprise.account;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.cloudenterprise.R;

/**
 * Third guide page: a phone slides up into place while a magnifier circles over it, and the file
 * icon on the phone's screen changes through eleven file types, one every ICON_INTERVAL ms.
 */
public class ThirdUserGuideAnimationView extends UserGuideAnimationView {

    /**
     * The icons shown on the phone in turn; ThirdGuideAnimationHandler stops after the eleventh.
     */
    private static final int[] ICONS = {R.drawable.icon_list_folder, R.drawable.icon_list_doc,
            R.drawable.icon_list_excel, R.drawable.icon_list_ppt, R.drawable.icon_list_pdf,
            R.drawable.icon_list_txtfile, R.drawable.icon_list_image, R.drawable.icon_list_videofile,
            R.drawable.icon_list_audiofile, R.drawable.icon_list_zip, R.drawable.icon_list_apk};

    private static final long ICON_INTERVAL = 400L;

    private static final long PHONE_SLIDE_DURATION = 600L;

    private static final long MAGNIFIER_ROUND_DURATION = 1500L;

    /**
     * The distance the phone slides up, scaled by mRate.
     */
    private static final int PHONE_SLIDE_DISTANCE = 120;

    /**
     * The magnifier's place over the phone, from the phone's top-left corner as {left, top},
     * scaled by mRate.
     */
    private final int[] mMagnifierDeviation = { 72, 172 };

    /**
     * Index of the next icon to show.
     */
    int mIconIndex;

    /**
     * The centre the magnifier circles around; {0, 0} until MagnifierAnimatorUpdateListener takes
     * it from the magnifier's first laid-out place.
     */
    final float[] mCircleCenter = new float[2];

    View mMagnifierImage;

    View mPhoneImage;

    /**
     * The phone's last y seen by MagnifierAnimatorUpdateListener, which moves the centre along
     * with the phone.
     */
    float mHeightTemp;

    private ImageView mIconImage;

    private final RelativeLayout mLayout;

    private final ThirdGuideAnimationHandler mHandler = new ThirdGuideAnimationHandler(this);

    private ValueAnimator mMagnifierAnimator;

    private boolean mIsStart = false;

    public ThirdUserGuideAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View parentView = mInflater.inflate(R.layout.user_guide_view_layout, this);
        parentView.setBackgroundResource(R.drawable.third_guide_background);
        mLayout = (RelativeLayout) parentView.findViewById(R.id.layout_parent);
        ImageView textImageView = (ImageView) parentView.findViewById(R.id.layout_text);
        textImageView.setImageResource(R.drawable.third_guide_text);
    }

    /**
     * Starts the page's animation, or goes on with it after pauseAnim.
     */
    @Override
    public void startAnimation() {
        if (mIsStart) {
            return;
        }
        mIsStart = true;
        if (mPhoneImage == null) {
            initViews();
            // The magnifier starts as far down as the phone, so the circle's centre, which follows
            // the phone, ends over the phone's screen.
            float slide = PHONE_SLIDE_DISTANCE * mRate;
            mPhoneImage.setTranslationY(slide);
            mMagnifierImage.setTranslationY(slide);
            mPhoneImage.animate().translationY(0).setDuration(PHONE_SLIDE_DURATION);
        }
        if (mMagnifierAnimator == null) {
            mMagnifierAnimator = ValueAnimator.ofFloat(0f, 360f);
            mMagnifierAnimator.setDuration(MAGNIFIER_ROUND_DURATION);
            mMagnifierAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mMagnifierAnimator.setInterpolator(new LinearInterpolator());
            mMagnifierAnimator.addUpdateListener(new MagnifierAnimatorUpdateListener(this));
        }
        mMagnifierAnimator.start();
        mHandler.sendEmptyMessageDelayed(1, ICON_INTERVAL);
    }

    @Override
    public void pauseAnim() {
        mIsStart = false;
        if (mMagnifierAnimator != null) {
            mMagnifierAnimator.cancel();
        }
        mHandler.removeMessages(1);
    }

    @Override
    public View getItemView() {
        return this;
    }

    @Override
    public void clear() {
        pauseAnim();
    }

    /**
     * Shows the next icon and asks for the one after it; ThirdGuideAnimationHandler drops the
     * message once all icons were shown.
     */
    void handleMessage() {
        mIconImage.setImageResource(ICONS[mIconIndex]);
        mIconIndex++;
        mHandler.sendEmptyMessageDelayed(1, ICON_INTERVAL);
    }

    private void initViews() {
        FrameLayout phone = new FrameLayout(mContext);
        phone.setBackgroundResource(R.drawable.third_guide_phone);
        phone.setId(R.id.USER_GUIDE_3_PHONE);
        mIconImage = new ImageView(mContext);
        mIconImage.setImageResource(ICONS[0]);
        mIconIndex = 1;
        phone.addView(mIconImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.layout_text);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.user_guide_1_margin_bottom);
        mLayout.addView(phone, params);
        mPhoneImage = phone;

        ImageView magnifier = new ImageView(mContext);
        magnifier.setBackgroundResource(R.drawable.third_guide_magnifier);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.USER_GUIDE_3_PHONE);
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.USER_GUIDE_3_PHONE);
        params.leftMargin = (int) (mMagnifierDeviation[0] * mRate);
        params.topMargin = (int) (mMagnifierDeviation[1] * mRate);
        mLayout.addView(magnifier, params);
        mMagnifierImage = magnifier;
    }
}
