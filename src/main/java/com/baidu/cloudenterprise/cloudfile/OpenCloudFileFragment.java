/*
 * Shows a cloud-file list on its own screen. It reuses the parent list fragment but forces a
 * refresh during setup, skips the parent's cache setup, and shows a back button beside the title.
 * Back presses go to the parent first, and the hosting activity is finished when the parent does
 * not consume them.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class OpenCloudFileFragment extends CloudFileFragment {

    public static final String TAG = "CloudFileFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initTitleBar(View root) {
        super.initTitleBar(root);
    }

    @Override
    protected void initView(View root) {
        // Set before calling super.initView, so the flag is already in place while the parent runs
        // its setup.
        mForceRefresh = true;
        super.initView(root);
    }

    @Override
    protected void initCache() {
        // Intentionally skips the parent's cache setup.
    }

    @Override
    protected void updateHeaderBar() {
        // Without a header view there is nothing to update, so the second operate header is only
        // set when one exists.
        if (mHeaderOperateView != null) {
            setSecondOperateHeader();
        }
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(getTitleName());
    }

    @Override
    public boolean onBackKeyPressed() {
        boolean consume = super.onBackKeyPressed();
        if (!consume) {
            getActivity().finish();
        }
        // Always reports the key as consumed, because when the parent declines it the activity has
        // already been finished here.
        return true;
    }


}
