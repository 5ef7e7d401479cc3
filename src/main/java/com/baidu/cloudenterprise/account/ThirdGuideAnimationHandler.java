package com.baidu.cloudenterprise.account;

import android.os.Message;

import com.baidu.cloudenterprise.kernel.util.WeakReferenceHandler;

/**
 * Holds the view weakly; messages that arrive after the view is gone are dropped.
 */
class ThirdGuideAnimationHandler extends WeakReferenceHandler<ThirdUserGuideAnimationView> {
    public ThirdGuideAnimationHandler(ThirdUserGuideAnimationView target) {
        super(target);
    }

    @Override
    protected void dispatchMessage(ThirdUserGuideAnimationView view, Message msg) {
        // 图标切换到第11个后不再处理
        if ((view != null)&&(view.mIconIndex < 11)) {
            switch (msg.what) {
                case 1:
                    view.handleMessage();
                    break;
                default:
                    break;
            }
        }
    }
}
