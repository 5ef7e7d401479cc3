/*
 * Drives the video player's gesture guide and tips hint from messages posted to this handler,
 * looking up the activity through a weak reference so queued messages do not keep it alive. The
 * message code picks the action: one persists the guide-shown flag and refreshes the guide, one
 * makes the guide clickable, and one shows the tips view with a hint animation. The fallback path
 * hides the tips later through HideTipsRunnable.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.R;

import java.lang.ref.WeakReference;

/**
 * Guesture guide Handler.
 */
public class GestureGuideHandler extends Handler {
     
    private final WeakReference<VideoPlayerActivity> activityRef;

    public GestureGuideHandler(final VideoPlayerActivity activity) {
        activityRef = new WeakReference<VideoPlayerActivity>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // This is null once the activity has been collected, so each branch checks it before
        // touching the activity.
        VideoPlayerActivity activity = activityRef.get();

        switch (msg.what) {

            case 1092:

                // The flag is written and committed before the null check, so it is saved even
                // when the activity is already gone.
                ConfigStore.getInstance().putBoolean("config_gesture_guide_show", true);
                ConfigStore.getInstance().commit();
                if (activity != null) {
                    activity.freshGestureGuide();
                }

                break;

            case 1093:

                if (activity != null) {
                    activity.gestureGuideClickable(true);
                }

                break;

            case 1094:

                if (activity != null) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_hint);

                    activity.mTipsView.setAnimation(anim);

                    activity.mTipsView.setVisibility(View.VISIBLE);

                    // The listener gets this handler and the activity, so animation callbacks can
                    // reach both.
                    TipsAnimationListener tipsListener = new TipsAnimationListener(this, activity);

                    if (anim != null) {
                        anim.setAnimationListener(tipsListener);
                        anim.startNow();
                    } else {
                        // A plain Handler binds to the looper of the thread running handleMessage.
                        // The tips view is then hidden 2000 ms later.
                        Handler tipsHandler = new Handler();
                        tipsHandler.postDelayed(new HideTipsRunnable(this, activity), 2000);
                    }
                }
                break;

            default:

                break;
        }
    }
}
