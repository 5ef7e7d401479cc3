package com.baidu.cloudenterprise.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * A small dialog with a spinning picture and a message, shown while work is in progress.
 */
public class LoadingDialog extends Dialog {

    /**
     * The spinning picture. Its animation runs while the dialog is shown.
     */
    View loadingView;

    private final TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context, R.style.AppWidget_Dialog);
        setContentView(R.layout.loading_dialog_layout);
        loadingView = findViewById(R.id.loading_dialog_image);
        mMessageView = (TextView) findViewById(R.id.loading_dialog_text);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds a dialog with the message without showing it.
     */
    public static LoadingDialog build(Activity activity, String message) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.mMessageView.setText(message);
        return dialog;
    }

    public static Dialog show(Activity activity, int messageId) {
        return show(activity, activity.getString(messageId));
    }

    /**
     * Builds and shows the dialog. Returns null, showing nothing, when the activity is finishing.
     */
    public static Dialog show(Activity activity, String message) {
        if (activity.isFinishing()) {
            return null;
        }
        LoadingDialog dialog = build(activity, message);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.clockwise_rotate_animation));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The animation is cleared after the window has gone.
        new Handler(Looper.getMainLooper()).post(new LoadingViewClearTask(this));
    }
}
