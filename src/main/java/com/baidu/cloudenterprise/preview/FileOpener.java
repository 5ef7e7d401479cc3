/*
 * Decides whether a file can be opened, then starts the matching screen or viewer app. Cloud files
 * go through openRemoteFile, which filters them with FileType and isOpenable and then starts
 * OpenFileDialog with the path, size, owner and MD5 as extras. Local files go through
 * openLocalFile, which builds an ACTION_VIEW intent from the file's Uri and MIME type and launches
 * it through startIntentSafely. Both lookups in the app registry use queryIntentActivities with
 * MATCH_DEFAULT_ONLY. The two create methods only assemble extras for UnzipShowDialogActivity and
 * leave starting it to the caller. The class keeps no state.
 */
package com.baidu.cloudenterprise.preview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.utils.FileType;
import com.baidu.cloudenterprise.kernel.mime.MimeTypeResolver;
import com.baidu.cloudenterprise.preview.cloudunzip.UnzipShowDialogActivity;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 与用本地或云端文件时相关的功能封装在这里面。
 */
public class FileOpener {

    /**
     * 生成跳转到UnzipShowDialogActivity的intent
     *
     * @param activity 跳转本界面所使用的activity
     * @param showType 展示类型
     * @param path     文件路径
     * @param subPath  文件列表子路径
     * @param size     文件大小
     * @param ownerUk  所有者UK
     * @param fileMd5  文件MD5
     * @return intent
     */
    public Intent createUnzipShowIntent(final Activity activity, final int showType, final String path,
                                        final String subPath, final long size, final long ownerUk, final String fileMd5) {
        // The extra keys are plain string literals, so the receiving activity has to read exactly
        // these strings; renaming one here silently drops that value.
        Intent intent = new Intent(activity, UnzipShowDialogActivity.class);
        intent.putExtra("key_show_type", showType);
        intent.putExtra("extra_key_path", path);
        intent.putExtra("extra_key_subpath", subPath);
        intent.putExtra("extra_key_size", size);
        intent.putExtra("extra_key_owner_uk", ownerUk);
        intent.putExtra("extra_key_file_md5", fileMd5);
        return intent;
    }

    /**
     * 生成跳转到UnzipShowDialogActivity的intent
     *
     * @param activity  跳转本界面所使用的activity
     * @param showType  展示类型
     * @param path      文件路径
     * @param subpaths  子路径列表
     * @param toPath    目标路径
     * @param ownerUk   所有者UK
     * @param toUk      目标UK
     * @return intent
     */
    public Intent createUnzipSubpathsIntent(final Activity activity, final int showType, final String path,
                                            final ArrayList<String> subpaths, final String toPath, final long ownerUk, final long toUk) {
        // Uses the same key_show_type, extra_key_path and extra_key_owner_uk keys as
        // createUnzipShowIntent, and stores the sub-path list as a string ArrayList extra.
        Intent intent = new Intent(activity, UnzipShowDialogActivity.class);
        intent.putExtra("key_show_type", showType);
        intent.putExtra("extra_key_path", path);
        intent.putExtra("extra_key_subpaths", subpaths);
        intent.putExtra("extra_key_topath", toPath);
        intent.putExtra("extra_key_owner_uk", ownerUk);
        intent.putExtra("extra_key_to_uk", toUk);
        return intent;
    }

    /**
     * 跳转到 OpenFileDialog，通过传入的远端路径打开文件
     *
     * @param cxt         context
     * @param remotePath  远端路径
     * @param size        文件大小
     * @param uk          文件所在UK
     * @param fileMD5     文件MD5
     */
    public void openRemoteFile(final Context cxt, final String remotePath, final long size, final long uk,
                               final String fileMD5) {
        // Excluded paths return silently with no toast, unlike unsupported ones further down.
        if (FileType.isExcludedFromOpen(remotePath)) {
            return;
        }
        // A path whose name maps to no known MIME type counts as not openable and gets the
        // unsupported toast.
        if (isOpenable(remotePath, cxt)) {
            Intent intent = new Intent(cxt, OpenFileDialog.class);
            // NEW_TASK is needed because cxt may be a non-Activity context, and Android requires
            // this flag to start an activity from one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(OpenFileDialog.EXTRA_KEY_REMOTE_PATH, remotePath);
            intent.putExtra(OpenFileDialog.EXTRA_KEY_SIZE, size);
            intent.putExtra(OpenFileDialog.EXTRA_KEY_OWNER_UK, uk);
            intent.putExtra(OpenFileDialog.EXTRA_KEY_SERVER_MD5, fileMD5);
            cxt.startActivity(intent);
        } else {
            ToastUtils.showToast(cxt, R.string.unsupported_file_to_open);
        }
    }

    /**
     * 云端文件是不是可以打开
     *
     * @param remotePath 远端路径
     * @return 是否可以打开
     */
    static boolean isOpenable(final String remotePath, final Context context) {
        // The type comes from the path's name alone. A null type makes the result false without
        // running any of the other checks.
        String mimeType = new MimeTypeResolver().getMimeType(remotePath);
        boolean isOpenable = false;
        if (mimeType != null) {
            // The checks run in order: installer package type, then a path FileType can open
            // itself, then a type some installed app handles. The first match wins and skips the
            // later, costlier package query.
            if (mimeType.equals("application/vnd.android.package-archive")) {
                isOpenable = true;
            } else if (FileType.isInternallyOpenable(remotePath)) {
                isOpenable = true;
            } else if (isSupportedMimeType(mimeType, remotePath, context)) {
                isOpenable = true;
            }
        }
        return isOpenable;
    }

    /**
     * 要打开的文件是否有对应的应用程序可以处理
     */
    private static boolean isSupportedMimeType(final String mimeType, final String file, final Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Uri here only has to match viewer intent filters by scheme and type; it is a query
        // for the package manager and is never opened.
        intent.setDataAndType(Uri.parse("file:///" + file), mimeType);
        if (context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)
                .size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * 用对应的应用打开本地文件
     */
    public void openLocalFile(final File file, final Context context) {
        // This is checked first, so a missing file gets its own message instead of the generic
        // app-not-available one.
        if (!file.exists()) {
            ToastUtils.showToast(context, R.string.error_file_does_not_exists);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        final Uri data = toUri(file);

        String type = new MimeTypeResolver().getMimeType(file.getName());


        intent.setDataAndType(data, type);

        // The check comes after setDataAndType. A name with an unrecognised extension gives a null
        // type, and either null means a toast and no launch.
        if ((type == null) || (data == null)) {
            ToastUtils.showToast(context, R.string.application_not_available);
            return;
        }

        startIntentSafely(intent, context);
    }

    public void startIntentSafely(final Intent intent, final Context context) {
        // The handler check runs before launching, and the catch still covers startActivity
        // failing. Every failure path ends in the same toast, and no exception reaches the caller.
        if (hasActivityFor(context, intent)) {
            try {
                // setFlags replaces any flags the caller had already put on the intent. NEW_TASK
                // is needed when context is not an Activity, as with OpenFileDialog's callers
                // passing the application.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            } catch (ActivityNotFoundException | SecurityException e) {
                ToastUtils.showToast(context, R.string.application_not_available);
            }
        } else {
            ToastUtils.showToast(context, R.string.application_not_available);
        }
    }

    /**
     * Makes sure the user has an Activity to handle the intent.
     */
    private boolean hasActivityFor(final Context context, final Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can choose for an implicit intent.
        List<ResolveInfo> listOfActivities = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        listOfActivities.toString();
        return listOfActivities.size() > 0;
    }

    private Uri toUri(File file) {
        // A null file gives a null Uri, which openLocalFile treats as not openable.
        return file != null ? Uri.fromFile(file) : null;
    }

}
