package com.baidu.cloudenterprise.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * The title bar of layout common_title_bar, found under a root view (an activity's decor view or
 * a fragment's view): a back button on the left, a label in the centre, a text or picture button
 * on the right, and an edit mode showing the number of selected items with cancel and select-all
 * buttons. Clicks go to the ICommonTitleBarClickListener.
 */
public class CommonTitleBar extends TitleBarView {

    protected Context mContext;

    /**
     * Told of back and right-button clicks; read at click time.
     */
    ICommonTitleBarClickListener mClickListener;

    /**
     * The normal title bar, hidden while edit mode shows.
     */
    protected ViewGroup mRootViewCommon;

    /**
     * The dot over the right picture button; a click on that button hides it.
     */
    protected View mRightBtnTag;

    /**
     * Holds the normal title bar and the edit-mode bar.
     */
    private ViewGroup mTitleBarLayout;
    private View mBackLayout;
    private ImageView mBackButton;
    private TextView mCenterLabel;
    private View mRightLayout;
    private TextView mRightLabel;
    private ImageButton mRightButton;

    private final EditModeLayout mEditModeLayout;

    /**
     * Whether edit mode is showing.
     */
    private boolean mIsSelectedMode;

    public CommonTitleBar(Context context, View rootView) {
        mContext = context;
        initDefaultView(rootView);
        mEditModeLayout = new EditModeLayout(context, rootView, getRootView());
    }

    /**
     * Finds the title bar's views under rootView and wires their clicks. Subclasses with another
     * layout may replace this; the setters of this class then skip the views they lack.
     */
    protected void initDefaultView(View rootView) {
        mTitleBarLayout = (ViewGroup) rootView.findViewById(R.id.title_bar_layout);
        mRootViewCommon = (ViewGroup) rootView.findViewById(R.id.title_bar_normal);
        mBackLayout = rootView.findViewById(R.id.title_bar_back_layout);
        mBackButton = (ImageView) rootView.findViewById(R.id.title_bar_back_button);
        mCenterLabel = (TextView) rootView.findViewById(R.id.title_bar_center_label);
        mRightLayout = rootView.findViewById(R.id.title_bar_right_layout);
        mRightLabel = (TextView) rootView.findViewById(R.id.title_bar_right_label);
        mRightButton = (ImageButton) rootView.findViewById(R.id.title_bar_right_button);
        mRightBtnTag = rootView.findViewById(R.id.title_bar_right_tag);

        mBackLayout.setOnClickListener(new BackButtonClickListener(this));
        mRightLabel.setOnClickListener(new RightButtonClickListener(this));
        mRightButton.setOnClickListener(new RightTagHidingClickListener(this));
    }

    /**
     * Drops the views found by initDefaultView.
     */
    protected void destroyDefaultView() {
        mTitleBarLayout = null;
        mRootViewCommon = null;
        mBackLayout = null;
        mBackButton = null;
        mCenterLabel = null;
        mRightLayout = null;
        mRightLabel = null;
        mRightButton = null;
        mRightBtnTag = null;
    }

    /**
     * The view that holds both the normal bar and the edit-mode bar.
     */
    protected ViewGroup getRootView() {
        return mTitleBarLayout;
    }

    @Override
    protected View getNormalView() {
        return mRootViewCommon;
    }

    public void setBackgroundResource(int resId) {
        if (mRootViewCommon != null) {
            mRootViewCommon.setBackgroundResource(resId);
        }
        mEditModeLayout.setBackgroundResourceId(resId);
    }

    public void setCenterLabel(int resId) {
        if (mCenterLabel != null) {
            mCenterLabel.setText(resId);
        }
    }

    public void setCenterLabel(String label) {
        if (mCenterLabel != null) {
            mCenterLabel.setText(label);
        }
    }

    public void setBackLayoutVisible(boolean visible) {
        if (mBackLayout != null) {
            mBackLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackButtonImage(int resId) {
        if (mBackButton != null) {
            mBackButton.setImageResource(resId);
        }
    }

    public void setTopTitleBarClickListener(ICommonTitleBarClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Shows the right text button with the label, in place of the right picture button.
     */
    public void setRightLabel(int resId) {
        if (mRightLabel != null) {
            mRightLabel.setText(resId);
            mRightLabel.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the right picture button with the picture, in place of the right text button.
     */
    public void setRightButtonResource(int resId) {
        if (mRightButton != null) {
            mRightButton.setImageResource(resId);
            mRightButton.setVisibility(View.VISIBLE);
            mRightLabel.setVisibility(View.GONE);
        }
    }

    public void setRightEnable(boolean enabled) {
        if (mRightLabel != null) {
            mRightLabel.setEnabled(enabled);
            mRightButton.setEnabled(enabled);
        }
    }

    public void setRightLayoutVisible(boolean visible) {
        if (mRightLayout != null) {
            mRightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSelectedModeListener(ITitleBarSelectedModeListener listener) {
        mEditModeLayout.setSelectedModeListener(listener);
    }

    /**
     * Shows the edit-mode bar in place of the normal one.
     */
    public void switchToEditMode() {
        mIsSelectedMode = true;
        mEditModeLayout.showEditMode(new TitleBarHost(this));
    }

    public void switchToNormalMode() {
        mIsSelectedMode = false;
        mEditModeLayout.hideEditMode();
        View normalView = getNormalView();
        if (normalView != null) {
            normalView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSelectedMode() {
        return mIsSelectedMode;
    }

    /**
     * Shows the count in the edit-mode title. The right button offers to deselect all once every
     * item is selected, and is hidden when there is nothing to select.
     */
    public void setSelectedNum(int selectedNum, int totalNum) {
        mEditModeLayout.setTitle(mContext.getString(R.string.title_bar_selected_num, selectedNum));
        mEditModeLayout.setRightButtonVisible(totalNum > 0);
        mEditModeLayout.setRightButtonText(selectedNum >= totalNum && totalNum > 0
                ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Drops the views and the listener; the bar does nothing afterwards.
     */
    public void destroy() {
        destroyDefaultView();
        mClickListener = null;
    }
}
