/*
 * Extends the common title bar with a close button. initDefaultView finds close_button and
 * attaches a listener that calls whatever closeButtonListener holds at click time.
 * destroyDefaultView drops the button reference.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.cloudenterprise.R;

/**
 * 带关闭按钮的自定义标题栏
 */
public class CloseButtonTitleBar extends CommonTitleBar {

    /**
     * 关闭按钮点击监听器
     */
    protected ITitleBarCloseBtnClickListener closeButtonListener;
    protected ImageView closeButton;

    public CloseButtonTitleBar(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void destroyDefaultView() {
        super.destroyDefaultView();
        // After this, setCloseButtonVisible does nothing because of its null check.
        closeButton = null;
    }

    @Override
    protected void initDefaultView(View rootView) {
        super.initDefaultView(rootView);
        // Assumes the layout contains close_button; a missing view would throw on the next line.
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }

    /**
     * 设置自定义标题栏关闭按钮可见性
     * 
     * @param visible
     * @see View#setVisibility(int)
     */
    public void setCloseButtonVisible(boolean visible) {
        if (closeButton != null) {
            // GONE rather than INVISIBLE, so the hidden button frees its space.
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** 设置标题栏关闭按钮点击事件 */
    public void setCloseButtonListener(ITitleBarCloseBtnClickListener closeButtonListener) {
        this.closeButtonListener = closeButtonListener;
    }
}
