/*
 * Shows whether the video plugin needs installing, needs updating or is up to date, based on
 * queries to the VideoPluginInstaller singleton. One button starts the install through
 * VideoPluginPresenter. The presenter's receiver calls back through IVideoPluginView into
 * resetDownLoadButton and reSetDownLoadProgress, which swap the button for a progress bar and
 * back. setDownLoadButtonState stores the current state in mDownLoadButtonState, and onClick reads
 * it to decide whether a click does anything.
 */
package com.baidu.cloudenterprise.preview.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.preview.video.plugin.VideoPluginInstaller;
import com.baidu.cloudenterprise.widget.TextProgressbar;

/**
 * Implements IVideoPluginView so installer results can refresh this screen through the presenter.
 */
public class VideoPluginDownLoadFragment extends BaseFragment implements View.OnClickListener, IVideoPluginView {

    private static final String TAG = "VideoWidgetDownLoadFragmentView";

    /**
     * 当前下载按钮状态:安装状态
     */
    private static final int DOWN_LOAD_STATE_INSTALL = 0;

    /**
     * 当前下载按钮状态：更新状态
     */
    private static final int DOWN_LOAD_STATE_UPDATE = 1;

    /**
     * 当前下载按钮状态：已是最新版本
     */
    private static final int DOWN_LOAD_STATE_NEWEST = 2;

    /**
     * 下载进度上限
     */
    private static final int DOWN_LOAD_PROGRESS_100 = 100;

    /**
    * 安装下载
    */
    private Button mDownLoadButton;

    /**
    * 安装进度条
    */
    private TextProgressbar mDownLoadProgressBar;

    /**
     * 插件下载安装的Presenter
     */
    private VideoPluginPresenter mVideoWidgetPresenter;

    /**
     * 插件有最新版本
     */
    private TextView mNewtestTextView;

    /**
     * 已安装
     */
    private TextView mAlreadyInstall;

    /**
     * 当前下载按钮状态
     */
    private int mDownLoadButtonState;

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup parentView,
            Bundle saveInstanceState) {

        // The view is inflated with no parent and not attached; the fragment returns it as its own
        // view.
        mLayoutView = inflaterView.inflate(R.layout.fragment_video_plugin_down_load, null, false);

        initView();

        // The presenter is created here, before onResume calls resetDownLoadButton, which needs
        // it.
        mVideoWidgetPresenter = new VideoPluginPresenter(getContext(), this);

        return mLayoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the receiver stops installer callbacks from reaching this fragment's views
        // after they are torn down.
        mVideoWidgetPresenter.unregisterResultReceiver();
    }

    @Override
    public void onResume() {
        // State is recomputed on every resume, so an install that finished while the screen was
        // away shows its result.
        this.resetDownLoadButton();
        super.onResume();
    }

    @Override
    public void resetDownLoadButton() {
        // The context is null when the fragment is detached; receiver callbacks can still arrive
        // then, so they are ignored.
        if(getContext() == null) {
            return;
        }

        // While an install is running, only the receiver is attached again and the button is left
        // as it is; later progress callbacks update the bar.
        if(VideoPluginInstaller.getInstance().isInstalling()) {
            mVideoWidgetPresenter.registerResultReceiver();
            return;
        }

        boolean isInstalled = VideoPluginInstaller.getInstance().isPluginReady(getContext());
        // Not installed maps to install, installed with an update maps to update, and anything
        // else maps to newest.
        if(isInstalled) {
            if(VideoPluginInstaller.getInstance().needsUpdate()) {
                setDownLoadButtonState(DOWN_LOAD_STATE_UPDATE);
            } else {
                setDownLoadButtonState(DOWN_LOAD_STATE_NEWEST);
            }
        } else {
            setDownLoadButtonState(DOWN_LOAD_STATE_INSTALL);
        }
        String installedMessage = "isInstalled:" + isInstalled;
    }

    @Override
    public void reSetDownLoadProgress(int pro) {
        if(getContext() == null) {
            return;
        }

        // Any progress of 0 or more swaps the button for the bar. A negative value leaves
        // visibility as it is but is still passed to setProgress.
        if(pro >= 0) {
            hideDownLoadProgress(false);
        }
        mDownLoadProgressBar.setProgress(pro);
    }

    /**
     * 根据插件安装与否结果刷新插件界面
     *
     * @param newState 当前下载按钮刷新状态
     */
    private void setDownLoadButtonState(int newState) {
        // The install label is the default, so the install state and unknown states both keep it.
        int downloadTextId = R.string.video_widget_down_load_install;

        mDownLoadButton.setVisibility(View.VISIBLE);

        mAlreadyInstall.setVisibility(View.GONE);

        mDownLoadButtonState = newState;

        String stateMessage = "state::" + newState;

        // Every call first resets the base look (progress hidden, button visible, enabled and
        // clickable, update notice hidden). The switch then changes only what differs for the new
        // state.
        hideDownLoadProgress(true);

        mNewtestTextView.setVisibility(View.GONE);

        mDownLoadButton.setEnabled(true);

        switch (newState) {
            case DOWN_LOAD_STATE_UPDATE:
                mNewtestTextView.setVisibility(View.VISIBLE);
                downloadTextId = R.string.video_widget_down_load_update;
                break;

            case DOWN_LOAD_STATE_NEWEST:

                downloadTextId = R.string.video_widget_down_load_newest;
                // In the newest state the button is replaced by the already-installed text, so no
                // click can start an install.
                mDownLoadButton.setVisibility(View.GONE);
                mAlreadyInstall.setVisibility(View.VISIBLE);
                break;

            case DOWN_LOAD_STATE_INSTALL:
            default:
                break;
        }

        mDownLoadButton.setText(getResources().getString(downloadTextId));
    }

    /**
     * 安装进度隐藏
     *
     * @param hide 隐藏与否
     */
    private void hideDownLoadProgress(boolean hide) {
        // The button is clickable only while the progress bar is hidden, so taps during a download
        // cannot start a second install.
        mDownLoadButton.setClickable(hide);

        if(hide) {
            mDownLoadProgressBar.setVisibility(View.GONE);
            mDownLoadButton.setVisibility(View.VISIBLE);

        } else {
            mDownLoadProgressBar.setVisibility(View.VISIBLE);
            mDownLoadButton.setVisibility(View.GONE);

        }
    }

    private void initView() {
        mDownLoadButton = (Button) findViewById(R.id.video_widget_down_load_button);
        mDownLoadButton.setOnClickListener(this);

        mDownLoadProgressBar = (TextProgressbar)findViewById(R.id.video_widget_down_load_progress);
        mDownLoadProgressBar.setText(getResources().getString(R.string.video_widget_progress_installing));
        mDownLoadProgressBar.setTextSize(26);

        mNewtestTextView = (TextView) findViewById(R.id.video_widget_newset_textview);

        mAlreadyInstall = (TextView) findViewById(R.id.video_widget_download_text);
    }

    @Override
    public void onClick(View v) {
        // Install and update both start the same install call; clicks in the newest state or an
        // unknown state do nothing.
        switch (mDownLoadButtonState) {
        case DOWN_LOAD_STATE_INSTALL:
        case DOWN_LOAD_STATE_UPDATE:
            // Progress 0 is shown first, which hides the button and makes it unclickable before
            // the install begins.
            reSetDownLoadProgress(0);
            mVideoWidgetPresenter.startInstall();
            break;

        case DOWN_LOAD_STATE_NEWEST:
        default:
            break;
        }
    }
}
