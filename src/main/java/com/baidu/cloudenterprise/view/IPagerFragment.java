package com.baidu.cloudenterprise.view;

/**
 * The interface of pager fragment.
 */
public interface IPagerFragment {
    /**
     * Informs fragment that its state has been changed.
     * 
     * @param shown True is the fragment is shown or false if is hidden.
     */
    public void onFragmentChanged(boolean shown);
}
