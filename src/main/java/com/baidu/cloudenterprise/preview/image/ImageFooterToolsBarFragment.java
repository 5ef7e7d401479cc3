package com.baidu.cloudenterprise.preview.image;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileManagerTasks;
import com.baidu.cloudenterprise.kernel.device.network.NetworkStateHelper;
import com.baidu.cloudenterprise.transfer.DownloadFlowAlertListener;
import com.baidu.cloudenterprise.transfer.DownloadTaskGenerator;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.enqueue.DownloadTaskCallback;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bottom bar of the image pager with download, share and delete for the image shown. Deleting asks
 * first, deletes the cloud file and reports the outcome to the pager.
 */
public class ImageFooterToolsBarFragment extends BaseFragment {

    /**
     * The share-link screen of the cloud files, started by name.
     */
    private static final String SHARE_LINK_ACTIVITY = "com.baidu.cloudenterprise.cloudfile.ShareLinkActivity";

    ImagePreviewBean mCurrentBean;

    /**
     * Download task ids added from this bar, with the image each was added for.
     */
    final Map<Integer, ImagePreviewBean> downloadMap = new HashMap<Integer, ImagePreviewBean>();

    private IImagePagerBottomBarListener mListener;

    private Dialog mDeletingDialog;

    public static ImageFooterToolsBarFragment newInstance() {
        return new ImageFooterToolsBarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.image_footer_tools_bar, container, false);
        findViewById(R.id.image_footer_download).setOnClickListener(new FooterDownloadClickListener(this));
        findViewById(R.id.image_footer_share).setOnClickListener(new FooterShareClickListener(this));
        findViewById(R.id.image_footer_delete).setOnClickListener(new FooterDeleteClickListener(this));
        return mLayoutView;
    }

    @Override
    public void onDestroyView() {
        if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
            mDeletingDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void setImagePagerBottomBarListener(IImagePagerBottomBarListener listener) {
        mListener = listener;
    }

    public void setCurrentBean(ImagePreviewBean bean) {
        mCurrentBean = bean;
    }

    /**
     * Asks before deleting the image shown.
     */
    void deletePic() {
        if (getCloudFile() == null) {
            return;
        }
        BaseDialogBuilder builder = new BaseDialogBuilder();
        builder.createDialog(getActivity(), R.string.image_delete_dialog_title, R.string.image_delete_dialog_content,
                R.string.image_footer_delete, R.string.cancel);
        builder.setListener(new FooterDeleteDialogListener(this));
    }

    /**
     * Deletes the cloud file of the image shown; the outcome goes to the pager's listener.
     */
    void sendRequestDelFile() {
        FileWrapper file = getCloudFile();
        if (file == null) {
            return;
        }
        mDeletingDialog = LoadingDialog.show(getActivity(), R.string.image_deleting);
        if (mDeletingDialog != null) {
            mDeletingDialog.setOnKeyListener(new FooterDialogKeyListener(this));
        }
        ArrayList<String> paths = new ArrayList<String>(1);
        // getMd5 holds the server path, getSize the owner's uk (FileWrapper).
        paths.add(file.getMd5());
        ApiParams params = new ApiParams(getActivity().getApplicationContext(), new DeleteReceiver(new Handler()));
        FileTaskDispatcher.enqueueDeletePaths(params, paths, FileManagerTasks.OVERWRITE_CODE, FileManagerTasks.FAIL,
                file.getSize());
    }

    /**
     * Adds the image shown to the downloads, once per image.
     */
    void downloadPic(View view) {
        FileWrapper file = getCloudFile();
        if (file == null) {
            return;
        }
        if (downloadMap.containsValue(mCurrentBean)) {
            ToastUtils.showToast(getActivity(), R.string.download_file_all_added);
            return;
        }
        ArrayList<FileWrapper> files = new ArrayList<FileWrapper>(1);
        files.add(file);
        NetworkStateHelper.checkNetworkState();
        AccountManager account = AccountManager.getInstance();
        DownloadTaskQueue queue = new DownloadTaskQueue(account.getUserName(), account.getStoken(),
                account.getCompanyId());
        queue.enqueueDownloads(files, new DownloadTaskCallback(new DownloadTaskGenerator(files, 1),
                new FooterProcessListener(this), new DownloadFlowAlertListener()), null, 0);
        ToastUtils.showToast(getActivity(), R.string.image_download_added);
    }

    /**
     * Opens the share-link screen for the image shown.
     */
    void sharePic() {
        FileWrapper file = getCloudFile();
        if (file == null) {
            return;
        }
        ArrayList<Long> fidList = new ArrayList<Long>(1);
        ArrayList<FileWrapper> shareList = new ArrayList<FileWrapper>(1);
        fidList.add(file.getCloudFile().id);
        shareList.add(file);
        Intent intent = new Intent();
        intent.setClassName(getActivity(), SHARE_LINK_ACTIVITY);
        intent.putExtra("fidlist", fidList);
        intent.putExtra("share_file_list", shareList);
        startActivity(intent);
    }

    /**
     * The cloud file of the image shown, or null for a local image.
     */
    private FileWrapper getCloudFile() {
        return mCurrentBean == null ? null : mCurrentBean.getFileWrapper();
    }

    final void onDeleteFinished(boolean success) {
        if (mDeletingDialog != null && mDeletingDialog.isShowing()) {
            mDeletingDialog.dismiss();
        }
        if (mListener != null && getActivity() != null && !getActivity().isFinishing()) {
            mListener.onDeleteResult(success);
        }
    }

    /**
     * Result of the delete: 1 done, 3 taken on by the server as a task, anything else failed.
     */
    private class DeleteReceiver extends ResultReceiver {
        DeleteReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            onDeleteFinished(resultCode == 1 || resultCode == 3);
        }
    }

    /**
     * Told how a delete from the bar ended.
     */
    public interface IImagePagerBottomBarListener {
        void onDeleteResult(boolean ok);
    }
}
