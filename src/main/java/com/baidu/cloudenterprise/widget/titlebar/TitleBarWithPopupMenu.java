/*
 * Adds a right-side menu button to the common title bar. initDefaultView finds right_menu_button
 * and makes this object its click listener, and a click builds a PopupMenu anchored to the button.
 * A menu is built only while an OnCreatePopupMenu listener is set. closeMenu dismisses and forgets
 * the current menu, and destroy clears the listener so later clicks show nothing.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.widget.PopupMenu;

/**
 * 带弹出菜单的标题栏
 * 
 * @see {@link CommonTitleBar}
 */
public class TitleBarWithPopupMenu extends CommonTitleBar implements View.OnClickListener {

    /** 标题栏右侧的弹出菜单按钮 */
    private ImageButton mMenuBtn;

    /**
     * 弹出菜单
     */
    private PopupMenu mPopupMenu;

    private static final int POPUP_MENU_ITEM_WIDTH_DEFAULT_DP = 100;
    private static final int POPUP_MENU_OFFSET_X_DP = -5;

    private static final int POPUP_MENU_OFFSET_Y_DP = 5;
    /**
     * Left padding for each menu item, converted from dp to pixels in showMenu.
     */
    private static final int PADDING_LEFT_DP = 5;

    private OnCreatePopupMenu mCreatePopupMenuListener;

    /**
     * 弹出菜单初始化监听器
     */
    public interface OnCreatePopupMenu {
    }

    public TitleBarWithPopupMenu(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initDefaultView(View rootView) {
        super.initDefaultView(rootView);
        mMenuBtn = (ImageButton)rootView.findViewById(R.id.right_menu_button);
        mMenuBtn.setOnClickListener(this);
    }

    /**
     * 设置弹出菜单按钮的显示和隐藏
     */
    public void setMenuButtonVisible(boolean visible) {
        mMenuBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the menu button is handled; clicks from other views are ignored.
            case R.id.right_menu_button:
                showMenu();
                break;
        }
    }

    public void setMenuBtnVisible(boolean visible) {
        setMenuButtonVisible(visible);
    }

    public void closeMenu() {
        // The null check makes repeated calls do nothing, and clearing the field drops the
        // reference to the dismissed menu.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    /**
     * 设置创建弹出菜单的回调
     */
    public void setOnCreatePopupMenuListener(OnCreatePopupMenu createPopupMenuListener) {
        mCreatePopupMenuListener = createPopupMenuListener;
    }

    private void showMenu() {
        if (mCreatePopupMenuListener != null) {
            // Each click builds a new menu rather than reusing mPopupMenu.
            mPopupMenu = new PopupMenu(mContext);
            mPopupMenu.setItemLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mPopupMenu.setItemPaddingLeft(DisplayUtil.dpToPx(PADDING_LEFT_DP));
            mPopupMenu.show(mMenuBtn);
        }
    }

    /**
     * 将OnCreatePopupMenuListener监听器对象置空
     */
    @Override
    public void destroy() {
        super.destroy();
        // Cleared after super.destroy(), so a later click on the button no longer builds a menu.
        mCreatePopupMenuListener = null;
    }

}
