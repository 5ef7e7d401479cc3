/*
 * Shows which capabilities one permission level grants, as seven icons that stay visible when
 * granted and are hidden otherwise. onViewCreated binds the icons, then reads the tab argument and
 * chooses a table: 0 for edit, 1 for upload, 2 for view, and any other value for edit.
 * showPermission walks the full edit table slot by slot and maps each id to its icon.
 * compareToShowAnimation then compares that id with the chosen level's entry in the same slot.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;

public class PermissionContentFragment extends BaseFragment {

    private static final String TAG = "PermissionContentFragment";
    public static final String EXTRA_PERMISSION_TAB = "EXTRA_PERMISSION_TAB";

    /**
     * Full list of the seven capability ids, where each value equals its slot index and names the
     * icon for that slot.
     */
    private static int[] mEditPermissionIdList = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Upload level: -1 in a slot means that slot's capability is not granted, so slots 3, 5 and 6
     * are off here.
     */
    private static int[] mUploadPermissionIdList = {0, 1, 2, -1, 4, -1, -1};
    /**
     * View level grants only ids 0 and 2, so every other slot holds -1.
     */
    private static int[] mViewPermissionIdList = {0, -1, 2, -1, -1, -1, -1};

    private ImageView mViewDownloadShare;
    private ImageView mNewUpload;
    private ImageView mCopy;
    private ImageView mMoveRename;
    private ImageView mDeleteSelf;
    private ImageView mDeleteOthers;
    private ImageView mRebackDeleted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent and kept in mLayoutView, which initView then searches for the
        // seven icons.
        mLayoutView = inflater.inflate(R.layout.fragment_permission_content, null, false);
        return mLayoutView;

    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        initView();
        // Arguments must be set before this runs, as PermissionDescriptionActivity.createFragment
        // does; if the key is absent it reads as 0, the edit tab.
        switch (getArguments().getInt(EXTRA_PERMISSION_TAB)) {
            case 0:
                showEditPermission();
                break;
            case 1:
                showUploadPermission();
                break;
            case  2:
                showViewPermission();
                break;
            default:
                showEditPermission();
                break;
        }

    }
    private void initView() {
        mViewDownloadShare = (ImageView)mLayoutView.findViewById(R.id.view_download_share_icon);
        mNewUpload = (ImageView)mLayoutView.findViewById(R.id.new_upload_icon);
        mCopy = (ImageView)mLayoutView.findViewById(R.id.copy_icon);
        mMoveRename = (ImageView)mLayoutView.findViewById(R.id.move_rename_icon);
        mDeleteSelf = (ImageView)mLayoutView.findViewById(R.id.delete_self_icon);
        mDeleteOthers = (ImageView)mLayoutView.findViewById(R.id.delete_others_icon);
        mRebackDeleted = (ImageView)mLayoutView.findViewById(R.id.reback_deleted_icon);
    }
    private void showPermission(int[] targetPermissionArray, int[] locationPermissionArray) {
        for (int i = 0; i < targetPermissionArray.length; i++) {
            // The switch keys on the edit table's id, so the level table only decides visibility.
            // For example, on the upload tab slot 3 compares 3 with -1, which hides mMoveRename.
            switch (targetPermissionArray[i]) {
                case 0:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mViewDownloadShare);
                    break;
                case 1:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mNewUpload);
                    break;
                case 2:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mCopy);
                    break;
                case 3:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mMoveRename);
                    break;
                case 4:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mDeleteSelf);
                    break;
                case 5:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mDeleteOthers);
                    break;
                case 6:
                    compareToShowAnimation(locationPermissionArray[i], targetPermissionArray[i], mRebackDeleted);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * On a match only an INVISIBLE icon becomes VISIBLE, and on a mismatch only a VISIBLE icon
     * becomes GONE; an icon that is already GONE stays GONE even when the ids match.
     */
    private void compareToShowAnimation(int location, int target, ImageView targetIconImgageView) {
        if (location == target) {
			if (targetIconImgageView.getVisibility() == View.INVISIBLE) {
				targetIconImgageView.setVisibility(View.VISIBLE);
			} 
		} else {
			if (targetIconImgageView.getVisibility() == View.VISIBLE) {
				targetIconImgageView.setVisibility(View.GONE);
			} 
		}
    }

    public void showEditPermission() {
        // Comparing the edit table with itself matches every slot, so no icon is hidden.
        showPermission(mEditPermissionIdList, mEditPermissionIdList);
    }

    public void showUploadPermission() {
        // Compares each slot with the upload table, so move/rename, delete-others and
        // restore-deleted are hidden.
        showPermission(mEditPermissionIdList, mUploadPermissionIdList);
    }

    public void showViewPermission() {
        // Compares each slot with the view table, so only view/download/share and copy stay shown.
        showPermission(mEditPermissionIdList, mViewPermissionIdList);
    }
}
