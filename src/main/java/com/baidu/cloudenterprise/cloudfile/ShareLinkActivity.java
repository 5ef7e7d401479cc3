/*
 * Holds at most one link, in mShareLink with its mSharePassword. turnToGetLink clears both and
 * resets the button, getLinkAndPass sends the request, and CreateLinkResultReceiver passes the
 * answer to onLinkCreated or onLinkFailed. onPopupWindowItemClicked can only send once a link is
 * held, and PasswordWatcher sends each password edit back through turnToGetLink, so an edited
 * password drops the link shown.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.cloudfile.api.FileTaskDispatcher;
import com.baidu.cloudenterprise.cloudfile.model.FileWrapper;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.share.ShareChannelList;
import com.baidu.cloudenterprise.share.ShareDispatcher;
import com.baidu.cloudenterprise.widget.BasePopupMenu;
import com.baidu.cloudenterprise.widget.DatePickerHelper;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.SettingsItemView;
import com.baidu.cloudenterprise.widget.ShareItemPopupMenu;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Makes a share link of the files given (extras fidlist and share_file_list): with an optional
 * password of up to six characters and an optional last day, then sends it through a share channel
 * (chat apps, SMS) or copies it. Any change to the password or the deadline asks for a new link.
 * The result is RESULT_OK once a link was made.
 */
public class ShareLinkActivity extends BaseActivity implements ICommonTitleBarClickListener,
        BasePopupMenu.IPopupWindowItemClickListener {

    /**
     * 86,400,000 ms; getLinkAndPass divides the time left by it to turn the last day into a whole
     * count of days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The deadline shown when one is first switched on: this many days from today.
     */
    private static final int DEFAULT_DEADLINE_DAYS = 7;

    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    /**
     * Fetches the link while it reads get_share_link, else opens the share channels.
     */
    TextView mCopyLink;

    DatePickerHelper mDatePickerHelper;

    TextView mDeadline;

    SettingsItemView mDeadlineCheckBox;

    /**
     * End of the chosen last day, or 0 for a link that does not expire.
     */
    long mDeadlineMills;

    EditText mRandomPass;

    View mCreateRandomPass;

    View createPassParentLayout;

    View mCreatePassItem;

    private SettingsItemView mPassCheckBox;

    private TextView mLinkText;

    private ArrayList<Long> mFidList;

    private ArrayList<FileWrapper> mShareFileList;

    /**
     * The link made, and the password it was made with; null while there is none.
     */
    private String mShareLink;

    private String mSharePassword;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFidList = (ArrayList<Long>) intent.getSerializableExtra("fidlist");
        mShareFileList = (ArrayList<FileWrapper>) intent.getSerializableExtra("share_file_list");
        // A missing extra becomes an empty list, so the code below never checks for null; with no
        // files, showFilesInfo shows a summary of 0 folders and 0 files.
        if (mFidList == null) {
            mFidList = new ArrayList<Long>();
        }
        if (mShareFileList == null) {
            mShareFileList = new ArrayList<FileWrapper>();
        }
        showFilesInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_link;
    }

    @Override
    protected void initView() {
        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());
        mTitleBar.setBackLayoutVisible(true);
        mTitleBar.setCenterLabel(R.string.share_link_title);
        mTitleBar.setTopTitleBarClickListener(this);

        mPassCheckBox = (SettingsItemView) findViewById(R.id.share_pass_item);
        mPassCheckBox.setOnCheckBoxChangedListener(new SharePassCheckListener(this));
        mCreatePassItem = findViewById(R.id.create_pass_item);
        createPassParentLayout = findViewById(R.id.create_pass_parent);
        mRandomPass = (EditText) findViewById(R.id.random_pass);
        mRandomPass.setFilters(new InputFilter[]{new ShareLinkInputFilter(this)});
        // The first random password is set before PasswordWatcher is attached, so it does not
        // reach turnToGetLink through the watcher.
        mRandomPass.setText(createRandomPassword());
        mRandomPass.addTextChangedListener(new PasswordWatcher());
        mCreateRandomPass = findViewById(R.id.create_random_pass);
        mCreateRandomPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRandomPass.setText(createRandomPassword());
            }
        });
        // The password row starts hidden and its field, generate button and parent start disabled.
        mCreatePassItem.setVisibility(View.GONE);
        mRandomPass.setEnabled(false);
        mCreateRandomPass.setEnabled(false);
        createPassParentLayout.setEnabled(false);

        mDatePickerHelper = new DatePickerHelper(this);
        // Moves the picker to DEFAULT_DEADLINE_DAYS after now, the day it offers when the dialog
        // is first opened.
        mDatePickerHelper.shiftDate(System.currentTimeMillis(), DEFAULT_DEADLINE_DAYS);
        mDeadlineCheckBox = (SettingsItemView) findViewById(R.id.share_deadline_item);
        mDeadlineCheckBox.setOnCheckBoxChangedListener(new ShareDeadlineCheckListener(this));
        mDeadline = (TextView) findViewById(R.id.share_deadline);
        mDeadline.setVisibility(View.GONE);
        mDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerHelper.showDialog(new ShareLinkDateListener(ShareLinkActivity.this));
            }
        });

        mLinkText = (TextView) findViewById(R.id.share_link_text);
        mCopyLink = (TextView) findViewById(R.id.copy_link);
        mCopyLink.setOnClickListener(new ShareLinkButtonListener(this));
        // Runs last because it reads mPassCheckBox and mRandomPass and writes mLinkText and
        // mCopyLink, which must all be assigned by now.
        turnToGetLink();
    }

    /**
     * Names the file when there is one, else counts the folders and files.
     */
    private void showFilesInfo() {
        TextView info = (TextView) findViewById(R.id.share_files_info);
        // Exactly one file is named; zero or several get the summary, where files are the entries
        // that are not directories.
        if (mShareFileList.size() == 1) {
            info.setText(mShareFileList.get(0).getFileName());
            return;
        }
        int folderCount = 0;
        for (FileWrapper file : mShareFileList) {
            if (file.isDirectory()) {
                folderCount++;
            }
        }
        info.setText(getString(R.string.share_link_files_summary, folderCount, mShareFileList.size() - folderCount));
    }

    /**
     * Four characters, each picked uniformly from PASSWORD_CHARS with a fresh Random; the chosen
     * characters may repeat.
     */
    private String createRandomPassword() {
        Random random = new Random();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }

    /**
     * Drops the link made, so the button asks for a new one with the settings now shown. With a
     * password switched on the button waits for one.
     */
    final void turnToGetLink() {
        mShareLink = null;
        mSharePassword = null;
        mLinkText.setText("");
        mCopyLink.setText(R.string.get_share_link);
        // With the password switched on, a blank or all-space password (after trim) keeps the
        // button disabled; with it off the button is enabled whatever the field holds.
        mCopyLink.setEnabled(!mPassCheckBox.isChecked() || mRandomPass.getText().toString().trim().length() > 0);
    }

    /**
     * While the link is asked for the button waits.
     */
    final void switch2LoadingMode() {
        mCopyLink.setEnabled(false);
        mCopyLink.setText(R.string.share_link_loading);
    }

    /**
     * Asks the server for a link with the password and the last day set (share/create).
     */
    final void getLinkAndPass() {
        // A switched-off password is sent as the empty string, which onLinkCreated later reads as
        // no password.
        String password = mPassCheckBox.isChecked() ? mRandomPass.getText().toString().trim() : "";
        long days = 0;
        // Days are rounded up from the time left: 1.5 days left gives (1.5 d + 1 d − 1 ms) / 1 d =
        // 2. A deadline already passed gives 1, and no deadline (switch off or mDeadlineMills 0)
        // gives 0.
        if (mDeadlineCheckBox.isChecked() && mDeadlineMills > 0) {
            long left = mDeadlineMills - System.currentTimeMillis();
            days = left <= 0 ? 1 : (left + DAY_MILLIS - 1) / DAY_MILLIS;
        }
        // Recorded with the request, so the text shown with the link is the password it was made
        // with, not what the field holds when the answer comes.
        mSharePassword = password;
        FileTaskDispatcher.enqueueCreateShareLink(new ApiParams(this, new CreateLinkResultReceiver(this,
                new Handler())), mFidList, password, days);
    }

    final void onLinkCreated(String link) {
        mShareLink = link;
        mCopyLink.setEnabled(true);
        mCopyLink.setText(R.string.share_link_send);
        // An empty or null password shows the bare link; otherwise the link and password go into
        // one string, which the copy channel copies as a whole.
        if (TextUtils.isEmpty(mSharePassword)) {
            mLinkText.setText(link);
        } else {
            mLinkText.setText(getString(R.string.share_link_with_password, link, mSharePassword));
        }
        // Set on each success; the result stays RESULT_OK even if a later request fails.
        setResult(RESULT_OK);
    }

    final void onLinkFailed(Bundle resultData) {
        // Reset first, so the button asks for a link again whichever message follows.
        turnToGetLink();
        // A null bundle skips the network check and gets the dialog.
        if (resultData != null && ResultUtils.hasNetworkError(resultData)) {
            ToastUtils.showToast(R.string.network_exception_message);
            return;
        }
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(this, R.string.share_link_title, R.string.share_link_failed,
                R.string.ok, -1);
        builder.setListener(new ShareLinkDialogListener(this, dialog));
    }

    /**
     * The share channels: chat apps where installed, SMS and copy.
     */
    final void showShareItemPopupMenu(View view) {
        ShareChannelList channelList = new ShareChannelList();
        channelList.addWeixinChannels().addQqChannel().addSmsChannel().addCopyLinkChannel();
        PopupMenuItem[] channels = channelList.toArray();
        ShareItemPopupMenu menu = new ShareItemPopupMenu(this, channels, channels.length);
        menu.setSharePopupMentTitle(R.string.share_link_send);
        menu.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        menu.setPopupWindowItemClickListener(this);
    }

    /**
     * The channel tapped (ShareChannel ids): 1 chat friends, 2 chat moments, 3 QQ, 4 SMS, 5 copy.
     */
    @Override
    public void onPopupWindowItemClicked(View view, int position, int channel) {
        // Guards against a tap after turnToGetLink dropped the link while the menu was open.
        if (mShareLink == null) {
            return;
        }
        ShareDispatcher dispatcher = new ShareDispatcher(this);
        switch (channel) {
            case 1:
                dispatcher.shareFilesToWeixin(mShareFileList, mShareLink, mSharePassword, false);
                break;
            case 2:
                dispatcher.shareFilesToWeixin(mShareFileList, mShareLink, mSharePassword, true);
                break;
            case 3:
                dispatcher.shareFilesToQq(mShareFileList, mShareLink, mSharePassword);
                break;
            case 4:
                dispatcher.sendFilesSms(mShareFileList, mShareLink, mSharePassword);
                break;
            case 5:
                // Copies the displayed text rather than mShareLink, so a password shown with the
                // link is copied with it.
                dispatcher.copyLink(mLinkText.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onRightButtonClicked() {
    }

    /**
     * A new password asks for a new link; the button waits while the password is empty.
     */
    private class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // turnToGetLink uses mCopyLink and mLinkText, which initView assigns after the watcher
            // is attached.
            if (mCopyLink != null) {
                turnToGetLink();
            }
        }
    }

    /**
     * 1: the link (RESULT); 2: failed.
     */
    private static class CreateLinkResultReceiver extends WeakRefResultReceiver<ShareLinkActivity> {

        CreateLinkResultReceiver(ShareLinkActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        protected void onResult(ShareLinkActivity activity, int resultCode, Bundle resultData) {
            // An answer that arrives while the activity is finishing is dropped without touching
            // its views.
            if (activity.isFinishing()) {
                return;
            }
            // Every code other than 1 counts as a failure, and the bundle reaches onLinkFailed as
            // received.
            if (resultCode == 1) {
                activity.onLinkCreated(resultData.getString("com.baidu.cloudenterprise.RESULT"));
            } else {
                activity.onLinkFailed(resultData);
            }
        }
    }
}
