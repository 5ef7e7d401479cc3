/*
 * Shows the details of one cloud file or folder: type, size, owner, dates, last editor, name,
 * thumbnail, share labels and, on request, the members it is shared with. onCreate reads the
 * extras that startActivity packs, then starts a local cursor load and one or two server requests.
 * The cursor result (onLoadFinished) and the metadata receiver both end in refreshFileMeta, so
 * whichever arrives last sets the fields it fills. shareStatus is state shared by these paths: bit
 * 0 shows the shared label and bit 1 the linked label, and each path rewrites only certain bits.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.CloudApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.imageloader.ThumbnailSizeType;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.api.model.CloudFile;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareMembersInfo;
import com.baidu.cloudenterprise.cloudfile.api.model.Thumbs;
import com.baidu.cloudenterprise.cloudfile.model.FileTypeMapper;
import com.baidu.cloudenterprise.cloudfile.storage.db.CloudFileContract;
import com.baidu.cloudenterprise.cloudfile.storage.db.FileUris;
import com.baidu.cloudenterprise.kernel.util.FileSizeUtil;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.sharefile.storage.db.SearchUris;
import com.baidu.cloudenterprise.sharefile.storage.db.ShareFileUris;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileDetailInfoActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, ICommonTitleBarClickListener {

    private static final String TAG = "DetailInfoActivity";

    /**
     * Keys for the intent extras written by startActivity and read in onCreate.
     */
    public static final String ISDIR_EXTRAS = "isdir", FID = "fileid", SHARE_STATUS = "share_status", PARENT_PATH = "parent_path",
            SOURCE_TYPE_EXTRAS = "source_type_extras";

    /**
     * The source type chooses the content URI in onCreateLoader and the folder icon. Types 1 and 3
     * query the parent directory listing, 0 the shared-files table, and 2 the search table.
     */
    public static final int TYPE_SHARE_FILE = 0, TYPE_PERSONAL_FILE = 1,
            TYPE_SEARCH_SHARE_FILE = 2, TYPE_SEARCH_PERSONAL_FILE = 3;

    /**
     * 是否显示文件的共享成员
     */

    public static final String IS_SHOW_SHARE_USERS = "is_show_share_users";

    private TextView mFileCategory, mFileSize, mFileOwner, mCTime,
            mLastModifiedTime, mLastModifiedUser, mSharedView, mLinkedView,
            mEditableUsers, mUploadUsers, mReadableUsers, mFileName;

    private LinearLayout mShareUsers;

    /**
     * filePermission is read from the cursor only for sources 0 and 2. It chooses the folder icon
     * for source 0: 1 view, 2 upload, 3 edit.
     */
    private int sourceFileType, shareStatus, filePermission;

    private String parentPath;

    private LinearLayout mSharedTitle;

    private ImageView mFileThumbnail;

    // 能够容纳的最大英文字符
    private static final int MAX_USERNAME_LENGTH = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing id defaults to 0. That value is then used for the query and for the server
        // requests.
        long fileId = intent.getLongExtra(FID, 0);
        shareStatus = intent.getIntExtra(SHARE_STATUS, 0);
        parentPath = intent.getStringExtra(PARENT_PATH);
        sourceFileType = intent.getIntExtra(SOURCE_TYPE_EXTRAS,
                TYPE_PERSONAL_FILE);

        // 文件共享类型为0和2(别人共享过来的)，因此对共享标志位置位
        if (sourceFileType == TYPE_SHARE_FILE
                || sourceFileType == TYPE_SEARCH_SHARE_FILE)
            shareStatus |= 0x1;
        // initLoader comes after sourceFileType and parentPath are set, because onCreateLoader
        // reads both. Example: source 2 with share_status 2 becomes 2 | 1 = 3, so setUIShareIcon
        // shows both labels before any data arrives.
        initLoader(intent);
        setUIShareIcon();
        /**
         * 获取当前文件的元数据
         */
        getFileMeta(fileId);
        // The member request is sent only when the caller asks for members. Otherwise the section
        // is hidden and no request is made.
        if (intent.getBooleanExtra(IS_SHOW_SHARE_USERS, false)) {
            getSharedMembers(fileId);
            mShareUsers.setVisibility(View.VISIBLE);
        } else {
            mShareUsers.setVisibility(View.GONE);
        }
    }

    private void initLoader(Intent intent) {
        Bundle args = new Bundle();
        args.putLong(FID, intent.getLongExtra(FID, 0));
        // Loader id 0 is the only loader. Its args carry the file id that onCreateLoader turns
        // into the selection argument.
        getSupportLoaderManager().initLoader(0, args, this);
    }

    /**
     * A status of 0 hides the whole share section. 1 shows only the shared label, 2 only the
     * linked label, and 3 both. Any other value leaves the current visibility unchanged.
     */
    private void setUIShareIcon() {
        if (shareStatus == 0) {
            mSharedTitle.setVisibility(View.GONE);
        } else {
            if (shareStatus == 1) {
                mSharedView.setVisibility(View.VISIBLE);
                mLinkedView.setVisibility(View.GONE);
                mSharedTitle.setVisibility(View.VISIBLE);
            }

            if (shareStatus == 2) {
                mSharedView.setVisibility(View.GONE);
                mLinkedView.setVisibility(View.VISIBLE);
                mSharedTitle.setVisibility(View.VISIBLE);
            }

            if (shareStatus == 3) {
                mSharedView.setVisibility(View.VISIBLE);
                mLinkedView.setVisibility(View.VISIBLE);
                mSharedTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_detail_info;

    }

    @Override
    protected void initView() {
        // The title bar is set up first. The fields bound below are used later by setUIShareIcon,
        // refreshFileMeta and refreshUsers.
        initTitleBar();
        mSharedTitle = (LinearLayout) findViewById(R.id.share_title);
        mSharedView = (TextView) findViewById(R.id.file_shared);
        mLinkedView = (TextView) findViewById(R.id.file_shared_and_linked);
        mFileCategory = (TextView) findViewById(R.id.file_category);
        mFileSize = (TextView) findViewById(R.id.filesize);
        mFileOwner = (TextView) findViewById(R.id.file_owner);
        mCTime = (TextView) findViewById(R.id.create_time);
        mLastModifiedTime = (TextView) findViewById(R.id.latest_mtime);
        mLastModifiedUser = (TextView) findViewById(R.id.latest_modify_user);
        // 权限信息
        mShareUsers = (LinearLayout) findViewById(R.id.share_users);
        mEditableUsers = (TextView) findViewById(R.id.editale_users);
        mUploadUsers = (TextView) findViewById(R.id.can_upload_users);
        mReadableUsers = (TextView) findViewById(R.id.readeble_users);

        mFileThumbnail = (ImageView)findViewById(R.id.file_thum);
        mFileName = (TextView)findViewById(R.id.file_name);
    }

    /**
     * 初始化标题导航栏
     */
    private void initTitleBar() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setCenterLabel(R.string.detail_message_title);
        mTitleBar.setBackLayoutVisible(true);
        // Title-bar clicks come back to onBackButtonClicked and onRightButtonClicked.
        mTitleBar.setTopTitleBarClickListener(this);
    }

    /**
     * 获取文件的基本信息
     */
    private void getFileMeta(long fileId) {
        // The single id is wrapped in a list for the dispatcher. The receiver then reads back only
        // the first result.
        ArrayList<Long> fileList = new ArrayList<Long>(1);
        fileList.add(
            Long.valueOf(fileId));
        // The receiver gets a Handler created on the calling thread, so its onResult runs on that
        // thread's looper.
        FileDetailInfoActivity$GetFileMetaResultReceiver receiver =
                new FileDetailInfoActivity$GetFileMetaResultReceiver(this, new Handler());
        FileTaskDispatcher.enqueueFileOperation(new ApiParams(this, receiver),
                null, fileList, 1, 1, 1);
    }

    /**
     * 获取文件的共享者信息
     */
    private void getSharedMembers(long fileId) {
        // Results arrive in the GetUsersResultReceiver, which fills the member lists through
        // refreshUsers.
        FileDetailInfoActivity$GetUsersResultReceiver receiver =
                new FileDetailInfoActivity$GetUsersResultReceiver(this, new Handler());
        FileTaskDispatcher.enqueueCacheUpdate(new ApiParams(this, receiver),
                fileId, 1);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each source type filters on fid=? with the file id. Personal sources list parentPath
        // under the current user and ask for the projection that includes the parent share type.
        // Shared and search sources pass a null projection, which returns every column.
        String[] projection = null;
        String selection = null;
        Uri uri = null;
        String[] whereValues = { String.valueOf(args.getLong(FID)) };
        if (sourceFileType == TYPE_PERSONAL_FILE
                || sourceFileType == TYPE_SEARCH_PERSONAL_FILE) {
            uri = FileUris.buildDirectoryFilesUri(parentPath,
                    AccountManager.getInstance().getUserName());
            projection = CloudFileContract.Query.PROJECTION_WITH_PARENT_SHARE_TYPE;
            selection = "fid=?";
        } else if (sourceFileType == TYPE_SHARE_FILE) {
            uri = ShareFileUris.filesUri(AccountManager.getInstance()
                    .getUserName());
            selection = "fid=?";

        } else if (sourceFileType == TYPE_SEARCH_SHARE_FILE) {
            uri = SearchUris.searchUri(AccountManager.getInstance()
                    .getUserName());
            selection = "fid=?";
        }

        return new CursorLoader(CloudApplication.getContext(), uri, projection,
                selection, whereValues, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty or null cursor leaves the screen untouched. Otherwise only the first matching
        // row is read.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            CloudFile cloudFile = new CloudFile();
            // Columns are looked up by name and copied into a fresh CloudFile, so nothing keeps a
            // reference to the cursor afterwards.
            cloudFile.isDir = data.getInt(data.getColumnIndex("isdir"));
            cloudFile.category = data.getInt(
                    data.getColumnIndex("file_category"));
            cloudFile.size = data.getLong(
                    data.getColumnIndex("file_size"));
            cloudFile.ownerName = data.getString(
                    data.getColumnIndex("owner_name"));
            cloudFile.serverCTime = data.getLong(
                    data.getColumnIndex("server_ctime"));
            cloudFile.serverMTime = data.getLong(
                    data.getColumnIndex("server_mtime"));
            cloudFile.operatorName = data.getString(
                    data.getColumnIndex("operator_name"));
            cloudFile.filename = data.getString(data.getColumnIndex("file_name"));
            cloudFile.path = data.getString(data.getColumnIndex("server_path"));
            cloudFile.md5 = data.getString(data.getColumnIndex("file_md5"));
            cloudFile.shareType = data.getInt(data.getColumnIndex("share_type"));

            // This local parentPath holds the row's parent path and hides the field that came from
            // the intent.
            String parentPath = data.getString(data.getColumnIndex("parent_path"));
            if (sourceFileType == TYPE_PERSONAL_FILE
                    || sourceFileType == TYPE_SEARCH_PERSONAL_FILE) {
                // 当文件是个人文件，并且所在的父路径不是"/"，共享标志位取自第20列的最低位
                if (!"/".equals(parentPath)) {
                    // For a personal file below a non-root parent, bit 0 is taken from column 20
                    // and bit 1 is kept. Example: shareStatus 2 with column value 3 gives (3 & 1)
                    // | (2 & 2) = 3. At root, the intent's bits stay.
                    shareStatus = (data.getInt(20) & 0x1) | (shareStatus & 2);
                }
            }
            // Only shared sources store a permission and a thumbnail URL. Personal images get
            // their thumbnail by path in setFileThumbnail instead.
            if (sourceFileType == TYPE_SHARE_FILE
                    || sourceFileType == TYPE_SEARCH_SHARE_FILE) {// 共享文件和搜索共享文件可设置权限
                filePermission = data.getInt(data.getColumnIndex("permission"));
                Thumbs thumbs = new Thumbs();
                thumbs.url1 = data.getString(data.getColumnIndex("thumbnail"));
                cloudFile.thumbs = thumbs;
            }
            // The same method handles server metadata, so the cursor and the receiver update the
            // screen the same way.
            refreshFileMeta(cloudFile);
        }
    }

    /**
     * 设置文件或目录的缩略图
     * @param cloudFile 文件的元数据
     */
    private void setFileThumbnail(CloudFile cloudFile){
        // The default icon comes from the name, the folder flag and the path without its device
        // prefix. It is also the fallback and placeholder for images.
        boolean isDirectory = CloudFileContract.isDirectoryType(cloudFile.isDir);
        String removePrefixPath = CloudFilePathUtils.stripDevicePrefix(cloudFile.path, cloudFile.filename);
        int defaultImageId = CloudFilePathUtils.getFileIconRes(cloudFile.filename, isDirectory,
                removePrefixPath);
        // For folders, showing members always gives the shared-folder icon. Otherwise source 0
        // uses the permission icon, source 2 the shared-folder icon, and personal sources use it
        // only when shareStatus is exactly 1 or 3.
        if (isDirectory) {// 设置文件夹图标
            if (getIntent()
                    .getBooleanExtra(IS_SHOW_SHARE_USERS, false)) {
                defaultImageId = R.drawable.icon_list_share_folder;
            } else {
                if (sourceFileType == TYPE_SHARE_FILE) {
                    defaultImageId = getFolderIcon(filePermission);
                } else if (sourceFileType == TYPE_PERSONAL_FILE || sourceFileType == TYPE_SEARCH_PERSONAL_FILE) {
                    if (shareStatus == 0x1 || shareStatus == 0x3) {
                        defaultImageId = R.drawable.icon_list_share_folder;
                    }
                } else if (sourceFileType == TYPE_SEARCH_SHARE_FILE){
                    defaultImageId = R.drawable.icon_list_share_folder;
                }
            }
            ImageLoaderHelper.getInstance().displayResourceImage(
                    defaultImageId, mFileThumbnail);
        } else {// 设置文件的图标
            // Shared sources load image thumbnails from the stored URL. Personal sources request a
            // list-size thumbnail by stripped path. Both pass the md5 as the key and show the
            // default icon until loading finishes. Non-images show the default icon only.
            if (FileType.isImage(cloudFile.filename)) {
            	String encryptKey = cloudFile.md5;
            	if (sourceFileType == TYPE_SHARE_FILE || sourceFileType == TYPE_SEARCH_SHARE_FILE){
            		ImageLoaderHelper.getInstance().displayImageWithPlaceholder(
            				cloudFile.getThumbUrl(), encryptKey,
            				defaultImageId, mFileThumbnail, null);
            	}else{
            		ImageLoaderHelper.getInstance().displayThumbnail(removePrefixPath, encryptKey,
                            defaultImageId, ThumbnailSizeType.LIST_THUMBNAIL_SIZE, mFileThumbnail,
                            null);
            	}
            } else {
            	ImageLoaderHelper.getInstance().displayResourceImage(
            			defaultImageId, mFileThumbnail);
            }
        }
    }

    /**
     * Nothing needs releasing, because onLoadFinished copies the values out of the cursor at once.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Get the DrawableId of the non-root folder.
     * 
     * @param permission
     *            the folder permission.
     * @return the resource id of the folder pic, icon_folder_( view/ upload/
     *         edit).
     */
    private int getFolderIcon(int permission) {
        int image = R.drawable.icon_list_folder;
        // A permission of 0, or any value outside 1 to 3, keeps the plain folder icon. Example: 2
        // returns the upload-folder icon.
        switch (permission) {
        case 1:
            image = R.drawable.icon_list_view_folder;
            break;
        case 2:
            image = R.drawable.icon_list_upload_folder;
            break;
        case 3:
            image = R.drawable.icon_list_edit_folder;
            break;
        default:
            break;
        }
        return image;
    }

    /**
     * 根据所得到的文件元数据刷新UI
     * 
     * @param cloudFile
     *            某个文件的基本信息
     */
    final void refreshFileMeta(CloudFile cloudFile) {
        // 保留shareStatus的最低位，并取cloudFile的shareType的第二位
        shareStatus = (shareStatus & 0x1) | (cloudFile.shareType & 2);
        // 设置文件或目录的缩略图
        setFileThumbnail(cloudFile);
        // shareStatus is rebuilt above before both the thumbnail and the labels read it: bit 0 is
        // kept and bit 1 is taken from shareType. Example: shareStatus 1 with shareType 2 gives 1
        // | 2 = 3, so both labels show. A shareType of 1 adds nothing.
        setUIShareIcon();

        //设置文件类型
        String category = getResources().getString(
        		FileTypeMapper.fromCategory(cloudFile.category, CloudFileContract.isDirectoryType(cloudFile.isDir)).nameResId);
        mFileCategory.setText(category);

        // 设置文件大小
        mFileSize.setText(String.valueOf(FileSizeUtil.formatFileSize(cloudFile.size)));

        // Server times are in seconds and Date needs milliseconds, hence the multiplication by
        // 1000. Example: 86400 becomes 86400000 ms. Dates show as year.month.day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        mCTime.setText(format.format(new Date(cloudFile.serverCTime * 1000L)));
        mLastModifiedTime
                .setText(format.format(new Date(cloudFile.serverMTime * 1000L)));

        // An empty owner, editor or name keeps the text already shown, so a blank server value
        // does not erase a value the cursor filled in.
        if (!TextUtils.isEmpty(cloudFile.ownerName))
            mFileOwner.setText(cloudFile.ownerName);

        if (!TextUtils.isEmpty(cloudFile.operatorName))
            mLastModifiedUser.setText(cloudFile.operatorName);

        if (!TextUtils.isEmpty(cloudFile.filename))
            mFileName.setText(cloudFile.filename);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Members are sorted into three lists by oper: 1 readable, 2 upload, 3 edit. A member with a
     * group id shows its group name, otherwise its user name. Entries end with "; " and the last
     * separator is then cut. Example: two readers A and B give "A; B; ", which becomes "A; B".
     */
    final void refreshUsers(ArrayList<ShareMembersInfo> shareMembers) {
        StringBuilder editableUserListBuilder = new StringBuilder();
        StringBuilder uploadUserListBuilder = new StringBuilder();
        StringBuilder readableUserListBuilder = new StringBuilder();
        String userName = null;
        for (ShareMembersInfo shareMember : shareMembers) {
            int oper = shareMember.oper;
            if (shareMember.mGid != null) {
                userName = shareMember.mGroupName;
            } else {
                userName = shareMember.mUserName;
            }
            // Members with no name, and oper values outside 1 to 3, are skipped.
            if (userName != null) {
                int userDisplayWidth = StringUtil.getDisplayWidth(userName);
                String replaceDays = getResources().getString(R.string.replace);
                // Names wider than 12 display units are cut to that width and followed by the
                // replace string.
                if (userDisplayWidth > MAX_USERNAME_LENGTH) {
                    userName = StringUtil.truncateToWidthFromEnd(userName,
                            MAX_USERNAME_LENGTH) + replaceDays;
                }
                if (oper == 1) {
                    readableUserListBuilder.append(userName);
                    readableUserListBuilder.append("; ");
                } else if (oper == 2) {
                    uploadUserListBuilder.append(userName);
                    uploadUserListBuilder.append("; ");
                } else if (oper == 3) {
                    editableUserListBuilder.append(userName);
                    editableUserListBuilder.append("; ");
                }
            }
        }
        // A length above 1 means at least one "; " was appended, so removing the last two
        // characters drops only the trailing separator.
        if (editableUserListBuilder.length() > 1) {
            editableUserListBuilder.delete(editableUserListBuilder.length() - 2,
                    editableUserListBuilder.length());
        }

        if (uploadUserListBuilder.length() > 1) {
            uploadUserListBuilder.delete(uploadUserListBuilder.length() - 2,
                    uploadUserListBuilder.length());
        }

        if (readableUserListBuilder.length() > 1) {
            readableUserListBuilder.delete(
                    readableUserListBuilder.length() - 2,
                    readableUserListBuilder.length());
        }
        // Every list is set, so a permission with no members shows empty text.
        mEditableUsers.setText(editableUserListBuilder.toString());
        mUploadUsers.setText(uploadUserListBuilder.toString());
        mReadableUsers.setText(readableUserListBuilder.toString());
    }

    /**
     * The right title-bar button has no action on this screen.
     */
    @Override
    public void onRightButtonClicked() {

    }



    /**
     * 顶部栏返回键
     */

    @Override
    public void onBackButtonClicked() {
        // The title-bar back button closes the screen, just like the system back key.
        finish();
    }

    /**
     * 从文件界面跳转到文件详情界面调用此方法
     */
    public static void startActivity(Activity context, int sourceType, boolean isShowMembers, long id, boolean isDir, int shareStatus,
                                     String parentPath){
        // Packs the extras that onCreate reads. shareStatus uses the bit layout described above,
        // and sourceType must be one of the four TYPE constants for the query to find the file.
        Intent intent = new Intent(context, FileDetailInfoActivity.class);
        intent.putExtra(SOURCE_TYPE_EXTRAS, sourceType);
        intent.putExtra(IS_SHOW_SHARE_USERS, isShowMembers);
        intent.putExtra(FID, id);
        intent.putExtra(ISDIR_EXTRAS, isDir);
        intent.putExtra(SHARE_STATUS,  shareStatus);
        intent.putExtra(PARENT_PATH, parentPath);
        context.startActivity(intent);
    }
}
