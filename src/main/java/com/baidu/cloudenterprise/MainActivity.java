package com.baidu.cloudenterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.DeadlineReminderManager;
import com.baidu.cloudenterprise.account.UserGuideActivity;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.cloudfile.CloudFileFragment;
import com.baidu.cloudenterprise.message.storage.db.MessageContract.MessageInfo;
import com.baidu.cloudenterprise.permission.request.PermissionPresenter;
import com.baidu.cloudenterprise.sharefile.ShareFileFragment;
import com.baidu.cloudenterprise.transfer.FinishedIndicatorHelper;
import com.baidu.cloudenterprise.transfer.FinishedIndicatorHelper.FinishedIndicatorSwitch;
import com.baidu.cloudenterprise.transfer.TransferListTabFragment;
import com.baidu.cloudenterprise.personalcenter.PersonalCenterFragment;

/**
 * The main screen: a container of tabs (cloud files, shared folders, transfer, personal centre),
 * each one a fragment made for the signed-in account. While no account is signed in it opens the
 * sign-in screen, and it closes when sign-in is given up. A sign-out comes back here as a new
 * intent (extra_logout, extra_goto_login): the tabs of the old account are dropped and, when asked
 * for, sign-in opens again. The tabs read the notification extras from this activity's intent, so
 * a new intent replaces it. The deadline reminders run once for the account signed in at start,
 * and after a sign-in here, where a trial company also gets the first-use product dialog. The
 * tabs that show it are told whether the account has unread notices in the message store. A
 * finished transfer marks the Transfers tab until the transfer list is shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, FinishedIndicatorSwitch {

    /**
     * The tab to show, one of the TAB_ indexes.
     */
    public static final String EXTRA_MAIN_TAB_INDEX_KEY = "EXTRA_MAIN_TAB_INDEX_KEY";

    /**
     * Set by AccountLogoutHelper: the account was signed out.
     */
    public static final String EXTRA_LOGOUT = "extra_logout";

    /**
     * Set by AccountLogoutHelper: open sign-in after the sign-out.
     */
    public static final String EXTRA_GOTO_LOGIN = "extra_goto_login";

    public static final int TAB_CLOUD_FILE = 0;

    public static final int TAB_SHARE_FILE = 1;

    public static final int TAB_TRANSFER = 2;

    public static final int TAB_PERSONAL_CENTER = 3;

    /**
     * Apart from the request codes the tabs use for the screens they start through this activity
     * (1 move, 2 copy, 100 upload, 1500 share link).
     */
    private static final int REQUEST_LOGIN = 1001;

    private static final String TAB_TAG = "main_tab_";

    /**
     * The signed-in account's unread notices in the message store, for the tab that shows them.
     */
    private static final int UNREAD_NOTICES_LOADER = 1;

    /**
     * The tab buttons, in TAB_ index order.
     */
    private static final int[] TAB_VIEW_IDS = {R.id.tab_cloud_file, R.id.tab_share_file, R.id.tab_transfer,
            R.id.tab_personal_center};

    private final BaseFragment[] mTabFragments = new BaseFragment[TAB_VIEW_IDS.length];

    private final View[] mTabViews = new View[TAB_VIEW_IDS.length];

    private View mTabBar;

    /**
     * The tab shown, or -1 when there is none.
     */
    private int mCurrentTab = -1;

    /**
     * The deadline reminders of the signed-in account; null while none is signed in.
     */
    private DeadlineReminderManager mDeadlineReminderManager;

    /**
     * Implemented by the tab that shows whether there are unread notices and invite tips.
     */
    public interface OnRecUnreadNoticeListener {
        void onRecUnreadNotice(boolean hasUnread);

        void onInviteTips(boolean hasInviteTips);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PermissionPresenter(this).requestPhoneStoragePermissions();
        handleIntent(getIntent());
        LocalBroadcastManager.getInstance(this).registerReceiver(mInviteTipsReceiver,
                new IntentFilter("com.baidu.cloudenterprise.ACTION_SHOW_INVITE_TIPS"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInviteTipsReceiver);
        FinishedIndicatorHelper.getInstance().unregister();
        super.onDestroy();
    }

    /**
     * Hands the invite tip state the server answered (from push or the member list) to the tabs.
     */
    private final BroadcastReceiver mInviteTipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (BaseFragment tab : mTabFragments) {
                if (tab instanceof OnRecUnreadNoticeListener) {
                    ((OnRecUnreadNoticeListener) tab).onInviteTips(intent.getBooleanExtra("extra_show_tips", false));
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mTabBar = findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            mTabViews[i] = findViewById(TAB_VIEW_IDS[i]);
            mTabViews[i].setOnClickListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A sign-out without sign-in (an expiry found in the background) closes the screen. Otherwise
     * sign-in opens while no account is signed in, and the tabs show for a signed-in one.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            removeTabs();
            mDeadlineReminderManager = null;
            if (!intent.getBooleanExtra(EXTRA_GOTO_LOGIN, false)) {
                finish();
                return;
            }
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            UserGuideActivity.startActivityForResult(this, REQUEST_LOGIN);
            return;
        }
        initTabs();
        ((TransferListTabFragment) mTabFragments[TAB_TRANSFER]).setTabIndex(
                intent.getIntExtra(TransferListTabFragment.EXTRA_TRANSFER_TAB_INDEX_KEY, -1));
        selectTab(intent.getIntExtra(EXTRA_MAIN_TAB_INDEX_KEY, mCurrentTab));
        if (mDeadlineReminderManager == null) {
            mDeadlineReminderManager = new DeadlineReminderManager(this);
            mDeadlineReminderManager.tryLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK && AccountManager.getInstance().isLoggedIn()) {
                initTabs();
                selectTab(getIntent().getIntExtra(EXTRA_MAIN_TAB_INDEX_KEY, mCurrentTab));
                mDeadlineReminderManager = new DeadlineReminderManager(this);
                mDeadlineReminderManager.tryLogin();
                // A trial company's first use: what its product gives.
                if (AccountManager.getInstance().getEnterpriseInfo().computeStatus() == 1) {
                    mDeadlineReminderManager.showDeadlineOrRequest();
                }
            } else {
                finish();
            }
        } else if (mCurrentTab >= 0) {
            // The tabs start pickers and other screens through this activity; their results go to
            // the tab shown.
            mTabFragments[mCurrentTab].onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The fragment of a tab, made new for the signed-in account; null for a tab whose screen is
     * not part of the app.
     */
    private BaseFragment createTabFragment(int index) {
        switch (index) {
            case TAB_CLOUD_FILE:
                return new CloudFileFragment();
            case TAB_SHARE_FILE:
                return new ShareFileFragment();
            case TAB_TRANSFER:
                return new TransferListTabFragment();
            case TAB_PERSONAL_CENTER:
                return new PersonalCenterFragment();
            default:
                return null;
        }
    }

    /**
     * Adds the fragments of the tabs not yet added, hidden, and shows their buttons. Fragments the
     * fragment manager restored are taken over by their tags.
     */
    private void initTabs() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mTabFragments.length; i++) {
            if (mTabFragments[i] != null) {
                continue;
            }
            Fragment restored = fm.findFragmentByTag(TAB_TAG + i);
            if (restored instanceof BaseFragment) {
                mTabFragments[i] = (BaseFragment) restored;
            } else {
                mTabFragments[i] = createTabFragment(i);
                if (mTabFragments[i] == null) {
                    continue;
                }
                ft.add(R.id.main_content, mTabFragments[i], TAB_TAG + i);
            }
            ft.hide(mTabFragments[i]);
            mTabViews[i].setVisibility(View.VISIBLE);
        }
        ft.commitAllowingStateLoss();
        FinishedIndicatorHelper.getInstance().addSwitch(this);
        // Registered once, whether or not the Transfers tab registered it too.
        FinishedIndicatorHelper.getInstance().unregister();
        FinishedIndicatorHelper.getInstance().register();
        getSupportLoaderManager().restartLoader(UNREAD_NOTICES_LOADER, null, this);
    }

    /**
     * Drops the fragments of all tabs and hides their buttons.
     */
    private void removeTabs() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mTabFragments.length; i++) {
            if (mTabFragments[i] != null) {
                ft.remove(mTabFragments[i]);
                mTabFragments[i] = null;
            }
            mTabViews[i].setVisibility(View.GONE);
            mTabViews[i].setSelected(false);
        }
        ft.commitAllowingStateLoss();
        mCurrentTab = -1;
        getSupportLoaderManager().destroyLoader(UNREAD_NOTICES_LOADER);
    }

    /**
     * Shows the tab at index; an index without a tab shows the first tab there is.
     */
    private void selectTab(int index) {
        if (index < 0 || index >= mTabFragments.length || mTabFragments[index] == null) {
            index = -1;
            for (int i = 0; i < mTabFragments.length; i++) {
                if (mTabFragments[i] != null) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 || index == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(mTabFragments[mCurrentTab]);
            mTabViews[mCurrentTab].setSelected(false);
        }
        ft.show(mTabFragments[index]);
        ft.commitAllowingStateLoss();
        mTabViews[index].setSelected(true);
        mCurrentTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            if (v.getId() == TAB_VIEW_IDS[i]) {
                selectTab(i);
                return;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, MessageInfo.buildUriByType(0, AccountManager.getInstance().getUserName()),
                MessageInfo.MessageInfoQuery.PROJECTION, "message_is_read=0", null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        boolean hasUnread = data != null && data.getCount() > 0;
        for (BaseFragment tab : mTabFragments) {
            if (tab instanceof OnRecUnreadNoticeListener) {
                ((OnRecUnreadNoticeListener) tab).onRecUnreadNotice(hasUnread);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Hides the tab bar, while a tab is in edit mode.
     */
    public void hideTabs() {
        mTabBar.setVisibility(View.GONE);
    }

    public void showTabs() {
        mTabBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showIndicator() {
        ((TextView) mTabViews[TAB_TRANSFER]).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_bar_right_tag, 0);
    }

    @Override
    public void hideIndicator() {
        ((TextView) mTabViews[TAB_TRANSFER]).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * The shown tab takes the back key first.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentTab >= 0 && mTabFragments[mCurrentTab].onBackKeyPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
