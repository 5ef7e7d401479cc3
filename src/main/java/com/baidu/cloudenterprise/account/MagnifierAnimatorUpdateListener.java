/*
 * Moves the magnifier image around a circle of radius 8 on each frame of an angle animation. It
 * keeps the circle's center in step with vertical moves of the phone image.
 */
package com.baidu.cloudenterprise.account;

import android.animation.ValueAnimator;

/**
 * 放大镜绕圆心转动的动画
 */
class MagnifierAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ThirdUserGuideAnimationView view;

    MagnifierAnimatorUpdateListener(ThirdUserGuideAnimationView thirdUserGuideAnimationView) {
        this.view = thirdUserGuideAnimationView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 设置圆心
        if (0 == view.mCircleCenter[0] && 0 == view.mCircleCenter[1]) {
            view.mCircleCenter[0] = view.mMagnifierImage.getX();
            view.mCircleCenter[1] = view.mMagnifierImage.getY();
        }

        // 手机图片移动导致的圆心位置变化
        if (0 == view.mHeightTemp && 0 != view.mPhoneImage.getY()) {
            view.mHeightTemp = view.mPhoneImage.getY();
        }
        // Example: with a baseline of 300 and the phone now at 310, offsetY is 10, so the center
        // moves down 10 and the baseline becomes 310.
        float offsetY = view.mPhoneImage.getY() - view.mHeightTemp;
        if (view.mHeightTemp > 0 && 0 != offsetY) {
            view.mCircleCenter[1] = view.mCircleCenter[1] + offsetY;
            view.mHeightTemp += offsetY;
        }
        // 根据当前圆心，半径，角度，设置位置
        if (view.mCircleCenter[0] > 0 && view.mCircleCenter[1] > 0) {
            // The angle is in degrees; y is subtracted because screen y grows downward, so 90
            // degrees puts the magnifier 8 above the center.
            float circleAngle = (Float) animation.getAnimatedValue();
            float newX = view.mCircleCenter[0] + (float) Math.cos(Math.toRadians(circleAngle)) * 8.0F;
            float newY = view.mCircleCenter[1] - (float) Math.sin(Math.toRadians(circleAngle)) * 8.0F;
            view.mMagnifierImage.setX(newX);
            view.mMagnifierImage.setY(newY);
        }
    }
}
