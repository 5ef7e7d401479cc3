/*
 * Adds edit mode, a bottom action bar, uploads and folder creation to a file list fragment whose
 * list, title bar, selection set and cursor adapter come from BaseFileListFragment. A long press
 * on a row, or the title bar's right button, switches to edit mode, checks the row and enables the
 * bottom buttons. Popup actions and destination picks from other screens are forwarded to
 * EditFilePresenter, which is given this fragment as its IEditFileView and reports back through
 * callbacks such as onRenameSuccess and onDeleteSuccess. Uploading opens a full-screen grid of
 * file categories. Files picked elsewhere come back as request 100 and are handed to
 * UploadTaskManager.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.cloudenterprise.MainActivity;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.localfile.utility.FilterType;
import com.baidu.cloudenterprise.transfer.UploadFileFilter;
import com.baidu.cloudenterprise.transfer.UploadFlowAlertListener;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.transfer.task.process.upload.UploadTaskArgs;
import com.baidu.cloudenterprise.widget.BasePopupMenu;
import com.baidu.cloudenterprise.widget.SingleChoicePopupMenu;
import com.baidu.cloudenterprise.widget.TypeAdapter;
import com.baidu.cloudenterprise.widget.TypeItem;

import java.util.ArrayList;

public abstract class EditableFileFragment extends BaseFileListFragment
    implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemLongClickListener, IEditFileView, BasePopupMenu.IPopupWindowItemClickListener
{

    public EditableFileFragment()
    {
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The presenter exists from onCreate onward, before any view or activity result.
        // onActivityResult still checks it for null.
        mPresenter = new EditFilePresenter(this);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
    }

    /**
     * The list position counts header rows, so the header count is subtracted to get an adapter
     * index; for example, with 1 header a long press at position 3 selects item 2. Returning true
     * consumes the press even outside view mode.
     */
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        if(isViewMode())
            showEditModeView(i - mListView.getHeaderViewsCount());
        return true;
    }

    /**
     * i is an adapter index, and -1 enters edit mode without selecting anything. The header count
     * is added back to check the matching list row. The Integer check stops duplicate entries in
     * mSelectedItems.
     */
    private void showEditModeView(int i)
    {
        Integer integer;
        switchToEditMode();
        if(i >= 0)
        {
            int j = mListView.getHeaderViewsCount();
            mListView.setCurrentItemChecked(j + i);
            setEditModeTitle();
            integer = Integer.valueOf(i);
            if(!mSelectedItems.contains(integer))
                mSelectedItems.add(integer);
        }
        // Buttons are only enabled here, never disabled, so entering with -1 and an empty
        // selection leaves their previous state.
        if(!mSelectedItems.isEmpty())
            setEditButtonsEnable(true);
        mTitleBar.switchToEditMode();
        // The title shows the selected count against getOperableCount, not against the full list
        // size.
        mTitleBar.setSelectedNum(mSelectedItems.size(), getOperableCount());
    }

    /**
     * All five bottom buttons are switched together.
     */
    protected void setEditButtonsEnable(boolean flag)
    {
        mDownloadButton.setEnabled(flag);
        mShareButton.setEnabled(flag);
        mDeleteButton.setEnabled(flag);
        mMoveButton.setEnabled(flag);
        mCopyButton.setEnabled(flag);
    }

    protected void initView(View view)
    {
        super.initView(view);
        setupBottomBar(view);
        mListView.setOnItemLongClickListener(this);
    }

    private void setupBottomBar(View view)
    {
        // The stub must be inflated before the findViewById calls below. Until then the bar and
        // its buttons do not exist in the hierarchy.
        ViewStub viewstub = (ViewStub)view.findViewById(com.baidu.cloudenterprise.R.id.bottom_view_stub);
        viewstub.setLayoutResource(com.baidu.cloudenterprise.R.layout.file_edit_bottom_bar_layout);
        viewstub.inflate();
        mBottomBarView = (LinearLayout)findViewById(com.baidu.cloudenterprise.R.id.root_bottom_bar);
        // The bar and the spacer view from the base class start hidden (8 is View.GONE) and appear
        // only in edit mode.
        mBottomBarView.setVisibility(8);
        mBottomEmptyView.setVisibility(8);
        mDownloadButton = (Button)findViewById(com.baidu.cloudenterprise.R.id.btn_to_download);
        // Each button gets its own listener object holding this fragment.
        mDownloadButton.setOnClickListener(new FragmentClickListener(this));
        mShareButton = (Button)findViewById(com.baidu.cloudenterprise.R.id.btn_to_share);
        mShareButton.setOnClickListener(new EditableFileSelectAllListener(this));
        mDeleteButton = (Button)findViewById(com.baidu.cloudenterprise.R.id.btn_to_delete);
        mDeleteButton.setOnClickListener(new EditableFileCancelListener(this));
        mMoveButton = (Button)findViewById(com.baidu.cloudenterprise.R.id.btn_move_to);
        mMoveButton.setOnClickListener(new EditableFileClearListener(this));
        mCopyButton = (Button)findViewById(com.baidu.cloudenterprise.R.id.btn_copy_to);
        mCopyButton.setOnClickListener(new EditableFileDismissListener(this));
    }

    public void cancelEditMode()
    {
        super.cancelEditMode();
        // Leaving edit mode hides the bar and spacer that switchToEditMode showed.
        mBottomBarView.setVisibility(8);
        mBottomEmptyView.setVisibility(8);
    }

    protected void switchToEditMode()
    {
        super.switchToEditMode();
        Object obj = getActivity();
        // Tabs are hidden only when the host is MainActivity. Other hosts keep their layout.
        if(obj != null && (obj instanceof MainActivity))
            ((MainActivity)obj).hideTabs();
        obj = AnimationUtils.loadAnimation(getActivity(), com.baidu.cloudenterprise.R.anim.bottom_bar_show);
        // The bar is made visible before the show animation starts, so the animation is seen.
        mBottomBarView.setVisibility(0);
        mBottomBarView.startAnimation(((android.view.animation.Animation) (obj)));
    }

    private void upload()
    {
        // The ordinals are listed in the same order as the four grid items below, and the array is
        // passed to the grid's click listener with it.
        int ai[] = {
            FilterType.EImage.ordinal(), FilterType.EDocument.ordinal(), FilterType.EVideo.ordinal(), FilterType.EAllFiles.ordinal()
        };
        ArrayList arraylist = new ArrayList();
        arraylist.add(new TypeItem(getString(com.baidu.cloudenterprise.R.string.type_pic), com.baidu.cloudenterprise.R.drawable.category_image, FilterType.EImage.ordinal()));
        arraylist.add(new TypeItem(getString(com.baidu.cloudenterprise.R.string.type_document), com.baidu.cloudenterprise.R.drawable.category_document, FilterType.EDocument.ordinal()));
        arraylist.add(new TypeItem(getString(com.baidu.cloudenterprise.R.string.type_video), com.baidu.cloudenterprise.R.drawable.category_video, FilterType.EVideo.ordinal()));
        arraylist.add(new TypeItem(getString(com.baidu.cloudenterprise.R.string.type_all), com.baidu.cloudenterprise.R.drawable.category_all, FilterType.EAllFiles.ordinal()));
        mUploadDialog = new Dialog(getActivity(), com.baidu.cloudenterprise.R.style.AppWidget_Dialog);
        // The dialog only closes through its cancel button or the back key, not by touching
        // outside it.
        mUploadDialog.setCanceledOnTouchOutside(false);
        Object obj1 = ((LayoutInflater)getActivity().getSystemService("layout_inflater")).inflate(com.baidu.cloudenterprise.R.layout.upload_file_popup_gridview, null);
        GridView gridview = (GridView)((View) (obj1)).findViewById(com.baidu.cloudenterprise.R.id.upload_gridview);
        View view = ((View) (obj1)).findViewById(com.baidu.cloudenterprise.R.id.btn_cancel);
        gridview.setAdapter(new TypeAdapter(getActivity(), arraylist, com.baidu.cloudenterprise.R.layout.upload_list_type_item, 4));
        // Feature 1 is Window.FEATURE_NO_TITLE. It is requested before show and setContentView, as
        // the window requires.
        mUploadDialog.requestWindowFeature(1);
        gridview.setOnItemClickListener(new UploadTypeItemClickListener(this, ai));
        view.setOnClickListener(new EditableFileUploadDialogDismissListener(this));
        mUploadDialog.show();
        mUploadDialog.setContentView(((View) (obj1)));
        // Width and height -1 are MATCH_PARENT. They are applied after show, so the dialog fills
        // the screen.
        obj1 = mUploadDialog.getWindow().getAttributes();
        ((android.view.WindowManager.LayoutParams) (obj1)).width = -1;
        ((android.view.WindowManager.LayoutParams) (obj1)).height = -1;
        mUploadDialog.getWindow().setAttributes(((android.view.WindowManager.LayoutParams) (obj1)));
    }

    public void onDestroy()
    {
        super.onDestroy();
        // The create-folder helper's loading dialog is closed so it does not outlive the fragment.
        // The check covers the case where no folder was ever created.
        if(mCreateFolderHelper != null)
            mCreateFolderHelper.dismissLoadingDialog();
    }

    protected void onButtonCreateFolderClick()
    {
        boolean flag;
        // The flag is true only in the root directory when its owner uk equals the signed-in
        // user's uk.
        if(isRootDir() && mOwnerUk == AccountManager.getInstance().getUk())
            flag = true;
        else
            flag = false;
        // A new helper replaces any previous one on each click, and onDestroy only dismisses the
        // latest.
        mCreateFolderHelper = new CreateFolderHelper(getActivity(), mCurrentPath, mOwnerUk, 2, flag);
        mCreateFolderHelper.showCreateFolderDialog(mFilePermission);
    }

    /**
     * View ids other than the four listed are ignored. Search and sort are empty hooks here.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            break;

        case com.baidu.cloudenterprise.R.id.button_search: 
            onButtonSearchClick();
            break;

        case com.baidu.cloudenterprise.R.id.button_sort: 
            onButtonSortClick(view);
            break;

        case com.baidu.cloudenterprise.R.id.button_upload: 
            onButtonUploadClick();
            break;

        case com.baidu.cloudenterprise.R.id.button_create_folder: 
            onButtonCreateFolderClick();
            break;
        }
    }

    private void onButtonUploadClick()
    {
        upload();
    }

    protected void onButtonSearchClick()
    {
    }

    protected void onButtonSortClick(View view)
    {
    }

    public void onRightButtonClicked()
    {
        // -1 enters edit mode with nothing selected.
        showEditModeView(-1);
    }

    protected void showFileDetailInfo(int i)
    {
    }

    public void onPopupWindowItemClicked(View view, int i, int j)
    {
        // j is the action id and i the item position passed to the presenter. Ids 8–12 and any
        // unknown id do nothing. 13 and 14 pass their own id on to openShareDirSettings.
        switch (j)
        {
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        default:
            return;

        case 6:
            showFileDetailInfo(i);
            return;

        case 5:
            mPresenter.rename(i);
            return;

        case 7:
            mPresenter.delete(i);
            return;

        case 1:
            mPresenter.share(i);
            return;

        case 4:
            mPresenter.move(i);
            return;

        case 3:
            mPresenter.copy(i);
            return;

        case 2:
            mPresenter.download(i);
            return;

        case 13:
            mPresenter.openShareDirSettings(i, 13);
            return;

        case 14:
            mPresenter.openShareDirSettings(i, 14);
            break;
        }
    }

    public void onRenameSuccess(int i)
    {
        // After a rename the fragment leaves edit mode and refreshes the title bar.
        cancelEditMode();
        updateTitleBar();
    }

    public void onMoveFinished(int i)
    {
        // The selection is cleared before leaving edit mode, so no stale indices remain after the
        // move.
        mSelectedItems.clear();
        cancelEditMode();
    }

    public void onDeleteSuccess(int i)
    {
        // After a delete, edit mode continues unless the adapter has no rows left.
        if(mCursorAdapter.isEmpty())
            cancelEditMode();
    }

    public void onDeleteFailed(int i)
    {
    }

    public void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        switch(i)
        {
        case 1:
        case 2:
            // Requests 1 and 2 carry the chosen destination. A result code of 0 (RESULT_CANCELED)
            // is ignored, and any other code assumes a non-null intent. Request 1 moves and
            // request 2 copies.
            if(j != 0 && mPresenter != null)
            {
                String s = intent.getStringExtra("extra_path");
                // The destination owner uk defaults to 0 when it is absent.
                long l = intent.getLongExtra("extra_owner_uk", 0L);
                if(i == 1)
                    mPresenter.moveTo(s, l);
                else
                    mPresenter.copyTo(s, l);
            }
            break;

        case 100:
            if(intent != null)
            {
                ArrayList arraylist = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                String s1 = intent.getStringExtra("com.baidu.netdisk.TO_UPLOAD_PATH");
                long l1 = intent.getLongExtra("com.baidu.netdisk.TO_UPLOAD_UK", 0L);
                // Tasks are queued only when files were returned and the target uk is positive.
                // The filter is sized to the number of files.
                if(arraylist != null && l1 > 0L)
                {
                    // The task args and a new UploadTaskManager are both built from the signed-in
                    // account's user name, stoken and company id.
                    UploadTaskArgs uploadtaskargs = new UploadTaskArgs(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId(), new UploadFlowAlertListener());
                    UploadTaskManager uploadtaskmanager = new UploadTaskManager(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getStoken(), AccountManager.getInstance().getCompanyId());
                    uploadtaskmanager.addUploadTasks(arraylist, s1, l1, new UploadFileFilter(arraylist.size()), uploadtaskargs, null);
                }
            }
            break;

        case 1500:
            // Request 1500 leaves edit mode only on RESULT_OK (-1).
            if(j == -1)
                cancelEditMode();
            break;

        default:
            break;
        }
    }

    /**
     * The request code for picking files to upload, matched by case 100 in onActivityResult.
     */
    private static final int RTN_CODE_PICK_FILE = 100;
    protected LinearLayout mBottomBarView;
    protected Button mCopyButton;
    /**
     * The helper from the latest create-folder click. It stays null until one happens.
     */
    private CreateFolderHelper mCreateFolderHelper;
    protected Button mDeleteButton;
    protected Button mDownloadButton;
    protected Button mMoveButton;
    EditFilePresenter mPresenter;
    protected Button mShareButton;
    public SingleChoicePopupMenu mSingleChoicePopupMenu;
    /**
     * The category dialog from upload. Each call creates a new one.
     */
    protected Dialog mUploadDialog;
}
