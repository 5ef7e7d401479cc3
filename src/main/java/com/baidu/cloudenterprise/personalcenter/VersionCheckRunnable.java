/*
 * Deferred task that starts a version update check for the personal center fragment. It does
 * nothing once that fragment, or its activity, is gone or finishing.
 */
package com.baidu.cloudenterprise.personalcenter;

import java.lang.ref.WeakReference;

/**
 * 版本检查Runnable，以弱引用持有Fragment
 */
class VersionCheckRunnable implements Runnable {
    final PersonalCenterFragment fragment;

    private final WeakReference<PersonalCenterFragment> weakFragment;

    public VersionCheckRunnable(PersonalCenterFragment fragment,
                                PersonalCenterFragment weakFragment) {
        this.fragment = fragment;
        this.weakFragment = new WeakReference<PersonalCenterFragment>(weakFragment);
    }

    @Override
    public void run() {
        PersonalCenterFragment activity = weakFragment.get();
        if (activity == null || activity.getActivity() == null || activity.getActivity()
                .isFinishing()) {
            return;
        }

        // Clears the fragment's version-clicked flag before the check starts.
        activity.mIsVersionClicked = false;

        // The presenter is taken from the strongly held fragment; the weakly held one is passed as
        // the target along with its activity.
        fragment.mVersionUpdatePresenter.checkUpdate(activity, activity.getActivity());
    }
}
