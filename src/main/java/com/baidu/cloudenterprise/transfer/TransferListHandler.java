package com.baidu.cloudenterprise.transfer;

import android.os.Handler;
import android.os.Message;

import com.baidu.cloudenterprise.base.utils.MessageDispatcher;

import java.lang.ref.WeakReference;

class TransferListHandler extends Handler {
    
    private final WeakReference<TransferListTabFragment> fragmentRef;
    
    public TransferListHandler(final TransferListTabFragment fragment) {
        fragmentRef = new WeakReference<TransferListTabFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        final TransferListTabFragment frag = fragmentRef.get();
        if (frag == null) {
            return;
        }
        switch (msg.what) {
            // 200 finishes the hosting activity. 5011 reloads data and broadcasts 5012 through
            // MessageDispatcher. 5012 moves the pager back to mCurrentIndex.
            case 200:
                frag.getActivity().finish();
                break;
            case 5011:
                frag.reLoadData();
                MessageDispatcher.broadcastMessage(5012);
                break;
            case 5012:
                frag.mViewPager.setCurrentItem(frag.mCurrentIndex);
                break;
            default:
                break;
        }
    }
}
