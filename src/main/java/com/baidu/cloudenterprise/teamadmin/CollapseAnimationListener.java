/*
 * Animation listener for the selected-members layout that acts only when the collapse animation
 * ends. It then hides the member list and the expanded area, clears the background, restores the
 * expand icon and drops the list padding. Start and repeat events are ignored.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

import com.baidu.cloudenterprise.R;

class CollapseAnimationListener implements Animation.AnimationListener {
    final SelectedMembersLayout layout;

    CollapseAnimationListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 收回列表动画结束处理
        layout.mSelectedMembersView.setVisibility(View.GONE);
        layout.mExpandedView.setVisibility(View.GONE);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.mExpandButton.setBackgroundResource(R.drawable.expand_button);
        layout.mSelectedMembersView.setPadding(0, 0, 0, 0);
        // INVISIBLE rather than GONE keeps this view's space in the layout while it is collapsed.
        layout.mHiddenOnCollapseView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
