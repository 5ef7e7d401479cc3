package com.baidu.cloudenterprise.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.cloudenterprise.widget.IBackKeyListener;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;

/**
 * Fragment基类。Holds the fragment's title bar and the layout view its onCreateView inflated,
 * and lets the host activity pass the back key on to it.
 */
public class BaseFragment extends Fragment implements IBackKeyListener {

    /**
     * The title bar this fragment drives: its own, or one borrowed from the host activity or the
     * parent fragment. Helper classes of the subclasses read it, so it is public.
     */
    public CommonTitleBar mTitleBar;

    /**
     * The view a subclass inflates in onCreateView and returns. findViewById searches it, so it
     * works from onCreateView on, before getView() is set.
     */
    protected View mLayoutView;

    /**
     * Looks the id up in mLayoutView.
     */
    public View findViewById(int id) {
        return mLayoutView.findViewById(id);
    }

    /**
     * Not handled here: the activity goes on with its own back handling.
     */
    @Override
    public boolean onBackKeyPressed() {
        return false;
    }
}
