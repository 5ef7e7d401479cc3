/*
 * Builds a confirm-style alert as a view meant to float in its own window. init inflates the
 * layout, caches the title, message, button, icon and hint views in a holder, and prepares
 * centered, wrap-content WindowManager parameters with a 50% dim behind. setupDialog must run
 * before the buttons respond: it fills the texts, shows or hides the icon and hint, and wires both
 * buttons to listener objects that receive this view.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.dialog.DialogCtrListener;

/**
 * 浮层对话式alert
 */
public class FlowAlertDialog extends RelativeLayout {

    private DialogViewHolder viewHolder;

    /**
     * Static, so every instance shares it: each setupDialog call replaces the listener for all
     * dialogs of this class.
     */
    static DialogCtrListener mListener;
    private WindowManager.LayoutParams params;

    public FlowAlertDialog(Context context) {
        super(context);
        init(context);
    }

    public FlowAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the XML root's layout_ attributes are not applied; addView
        // gives it default parameters.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_flow_alert, null);
        addView(rootView);

        if (viewHolder == null) {
            viewHolder = new DialogViewHolder();
        }
        viewHolder.titleText = (TextView) rootView.findViewById(R.id.txt_confirmdialog_title);
        viewHolder.messageText = (TextView) rootView.findViewById(R.id.text_content);

        viewHolder.positiveButton = (Button) rootView.findViewById(R.id.dialog_button_ok);
        viewHolder.negativeButton = (Button) rootView.findViewById(R.id.dialog_button_cancel);
        viewHolder.iconImage = (ImageView) rootView.findViewById(android.R.id.icon);
        viewHolder.hintText = (TextView) rootView.findViewById(R.id.text_content_tips);

        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.dimAmount = 0.5f;
    }

    public WindowManager.LayoutParams getWindowManagerParams() {
        return params;
    }

    public void setupDialog(int mTitle, int mMessage, int mOkText,
                            int mCancelText, DialogCtrListener listener) {
        // Resolves the message resource to a string and shows neither hint nor icon.
        setupDialog(mTitle, getContext().getString(mMessage), null,
                mOkText, mCancelText, listener, false);
    }

    public void setupDialog(int mTitle, String mMessage, String hint,
                            int mOkText, int mCancelText, DialogCtrListener listener, boolean showIcon) {
        viewHolder.titleText.setText(mTitle);
        viewHolder.messageText.setText(mMessage);
        viewHolder.positiveButton.setText(mOkText);
        viewHolder.negativeButton.setText(mCancelText);
        if (showIcon) {
            viewHolder.iconImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconImage.setVisibility(View.GONE);
        }
        // A null or empty hint hides the hint line entirely instead of showing it blank.
        if (TextUtils.isEmpty(hint)) {
            viewHolder.hintText.setVisibility(View.GONE);
        } else {
            viewHolder.hintText.setText(hint);
            viewHolder.hintText.setVisibility(View.VISIBLE);
        }
        mListener = listener;
        viewHolder.positiveButton.setOnClickListener(new FlowAlertConfirmListener(this));
        viewHolder.negativeButton.setOnClickListener(new FlowAlertCancelListener(this));
    }

}
