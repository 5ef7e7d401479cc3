/*
 * Manages the edit-mode bar of a title bar. The constructor inflates title_bar_edit_mode_layout
 * into the given parent, finds its views under the normal title root view, and starts the bar
 * hidden. The left and right buttons get listeners that read selectedModeListener at click time
 * and call onCancelClick or onSelectAllClick. showEditMode makes the bar visible and then notifies
 * the visibility listener, while hideEditMode only hides it and notifies no one.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * 标题栏编辑模式状态
 */
public class EditModeLayout {
    /**
     * Told when showEditMode makes the bar visible; the shown code only passes true.
     */
    public interface EditModeLayoutVisibleListener {
        void onVisibilityChanged(boolean visibility);
    }

    private final Context context;

    /** 编辑状态的VIEW */
    private View editModeView;
    /** 编辑状态的左侧取消按钮 */
    private Button leftButton;
    /** 编辑状态的右侧按钮，比如全选 */
    private Button rightButton;
    /** 编辑状态的标题栏 */
    private TextView titleView;
    /** 标题编辑模式的点击事件 */
    ITitleBarSelectedModeListener selectedModeListener;

    public EditModeLayout(Context context, View normalTitleRootView, ViewGroup rootView) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views are inflated into rootView but looked up through normalTitleRootView, so the
        // inflated layout must be reachable from that view.
        layoutInflater.inflate(R.layout.title_bar_edit_mode_layout, rootView);
        initViews(normalTitleRootView);
    }

    /** 初始化标题栏编辑模式UI */
    private void initViews(View normalTitleRootView) {
        editModeView = normalTitleRootView.findViewById(R.id.edit_mode_layout);
        // The bar stays hidden until showEditMode.
        editModeView.setVisibility(View.GONE);
        leftButton = (Button) normalTitleRootView.findViewById(R.id.edit_left_button);
        rightButton = (Button) normalTitleRootView.findViewById(R.id.edit_right_button);
        // The right button defaults to the select-all text until setRightButtonText replaces it.
        rightButton.setText(R.string.select_all);
        titleView = (TextView) normalTitleRootView.findViewById(R.id.edit_title);

        if (leftButton != null) {
            leftButton.setOnClickListener(new EditCancelClickListener(this));
        }

        if (rightButton != null) {
            rightButton.setOnClickListener(new EditSelectAllClickListener(this));
        }
    }

    /**
     * 设置编辑状态可见
     */
    void showEditMode(EditModeLayoutVisibleListener visibleListener) {
        editModeView.setVisibility(View.VISIBLE);
        if (visibleListener != null) {
            visibleListener.onVisibilityChanged(true);
        }
    }

    /**
     * 设置编辑状态不可见
     */
    void hideEditMode() {
        editModeView.setVisibility(View.GONE);
    }

    /** 设置编辑状态按钮事件 */
    void setSelectedModeListener(ITitleBarSelectedModeListener listener) {
        this.selectedModeListener = listener;
    }

    /** 设置编辑模式标题栏下的Title的标题 */
    void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /** 设置编辑模式标题栏下的右侧按钮的文字 */
    void setRightButtonText(int textResId) {
        rightButton.setText(textResId);
    }

    /**
     * 设置编辑模式右侧按钮可见性
     */
    void setRightButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setBackgroundResourceId(int backgroundResId) {
        editModeView.setBackgroundResource(backgroundResId);
    }
}
