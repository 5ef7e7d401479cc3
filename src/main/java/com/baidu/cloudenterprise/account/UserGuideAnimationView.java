/*
 * Base for the animated guide pages: a RelativeLayout that is also an ItemView, whose subclasses
 * start and pause their own animations.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;

public abstract class UserGuideAnimationView extends RelativeLayout implements ItemView {
    private static final String TAG = "UserGuideAnimationView";
    protected final LayoutInflater mInflater;
    protected final Context mContext;
    protected final float mRate;
    protected final float mStanderDensity = 2f;

    public UserGuideAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        // Scale relative to a density of 2. For example, a density of 3 gives 1.5 and a density of
        // 2 gives 1.
        mRate = DisplayUtil.getDensity() / mStanderDensity;
    }

    /**
     * 开始播放动画
     */
    public abstract void startAnimation();

    /**
     * 暂停动画
     */
    public abstract void pauseAnim();

}
