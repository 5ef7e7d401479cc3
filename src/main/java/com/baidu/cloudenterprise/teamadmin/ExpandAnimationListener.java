/*
 * Animation listener that acts only when the selected-members expand animation ends. It then shows
 * the expanded area, switches the button to the unexpand icon and sets the black_30p_transparent
 * colour as the layout background. Start and repeat events are ignored.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;

import com.baidu.cloudenterprise.R;

class ExpandAnimationListener implements Animation.AnimationListener {
    final SelectedMembersLayout layout;

    ExpandAnimationListener(SelectedMembersLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 展开列表动画结束后
        layout.mExpandedView.setVisibility(View.VISIBLE);
        layout.mExpandButton.setBackgroundResource(R.drawable.unexpand_button);
        // ContextCompat resolves the colour on all API levels; the collapse listener sets the
        // background back to transparent.
        layout.setBackgroundColor(ContextCompat.getColor(
                layout.getContext(), R.color.black_30p_transparent));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
