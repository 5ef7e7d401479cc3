/*
 * Drives the guide-and-login screen: a pager of guide pages followed by one LoginWebView page,
 * plus a login button and a register link that scroll to it. ViewPagerManager reports page
 * selections here. These toggle the button and link, start page animations, and reload or refresh
 * the web view. Login outcomes arrive through the ILoginView methods, with this fragment passed to
 * LoginPresenter as its view. The host activity ends through finish, with RESULT_OK after login or
 * RESULT_CANCELED on backing out. The package's callback classes read mLoginPos,
 * mViewPagerManager, mLoginView and mHandler directly.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.BaseApplication;
import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.device.display.SystemInfoUtil;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.PageIndexView;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cloudenterprise.widget.dialog.LoadingDialog;
import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户向导界面
 */
public class UserGuideFragment extends BaseFragment implements View.OnClickListener, ILoginView, ViewPagerManager.OnPagerSelectedListenner {
    private static final String TAG = "UserGuideFragment";
    /**
     * Page counts include the login page, so 1 means login alone and 2 means one guide page plus
     * login.
     */
    private static final int NO_GUIDE_PAGE = 1; // 没有引导页情况
    private static final int ONE_GUIDE_PAGE = 2; //只有一个引导页情况
    private static final long DELAY_TIME = 500L; //延时加载时间
    private Button mLoginBtn;
    private TextView mGuideOpenText;
    private Dialog mLoadingDialog;
    private LoginPresenter mLoginPresenter;
    /**
     * Bound to the looper of the thread that constructs the fragment; it posts the delayed web
     * view refreshes.
     */
    final Handler mHandler = new Handler();
    private List<ItemView> mPageList;
    ViewPagerManager mViewPagerManager;
    private int mLastGuidePos; //最后引导页位置
    /**
     * Always the last index of mPageList, because the login view is added to the list last.
     */
    int mLoginPos; //登录页位置
    LoginWebView mLoginView;
    /**
     * Set when the login page is shown, so the next guide page selection reloads login once.
     */
    private boolean mLoginReload; //刷新登陆页标识位
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginPresenter = new LoginPresenter(this, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(
                R.layout.fragment_user_guide,
                container,
                false);
        initView(mainView);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the app is already logged in, the screen finishes at once with RESULT_OK. Otherwise a
        // leftover SAPI session is logged out and the temp key cleared, so the login page starts
        // fresh.
        if (AccountManager.getInstance().isLoggedIn()) {
            finish(Activity.RESULT_OK);
        } else {
            if (SapiAccountManager.getInstance().isLogin()) {
                SapiAccountManager.getInstance().logout();
                AccountManager.getInstance().setTempKey(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear() releases every page and nulls the list, after which the pager reports zero
        // pages.
        if (mViewPagerManager != null) {
            mViewPagerManager.clear();
        }

        if (mLoginView != null) {
            mLoginView.finishWebView();
        }
    }

    public void loginSuccess() {
        // Hands the login to LoginPresenter, which was built with this fragment as its view.
        mLoginPresenter.login();
    }

    /**
     * onBack事件
     */
    public void onBackPressed() {
        // Off the login page back does nothing; on it, back returns to the last guide page unless
        // login is the only page.
        if (mLoginPos != mViewPagerManager.getCurrentShowItemPos()) {
            return;
        } else {
            //当前为登录页
            if (mViewPagerManager.getPageSize() > NO_GUIDE_PAGE) {
                gotoGuidencePage();
            }
        }
    }


    private void initView(View root) {
        if (root == null) {
            return;
        }
        mLoginBtn = (Button) root.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);

        mGuideOpenText = (TextView) root.findViewById(R.id.guide_open_text);
        String openText = getString(R.string.user_guide_open_text);
        int openTextLength = openText.length();
        SpannableString spanText = new SpannableString(openText);
        ClickableSpan registerAccountSpan = new RegisterAccountSpan(this);
        final int SPAN_OFFSET = 4; //注册文字偏移量
        // The last four characters of the text become the register link; for example, a
        // 10-character string gets the span over indices 6 to 9.
        spanText.setSpan(registerAccountSpan, openTextLength - SPAN_OFFSET, openTextLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mGuideOpenText.setText(spanText);
        // LinkMovementMethod makes the span clickable, and the transparent highlight hides the tap
        // highlight.
        mGuideOpenText.setMovementMethod(LinkMovementMethod.getInstance());
        mGuideOpenText.setHighlightColor(Color.TRANSPARENT);

        // Created before initPageItemList, which calls initWebView on it and appends it as the
        // last page.
        mLoginView = new LoginWebView(getActivity());
        mLoginView.setBackCallback(new LoginBackCallback(this));
        mLoginView.setFinishCallback(new LoginFinishCallback(this));

        mPageList = initPageItemList();
        final int pageCount = mPageList.size();
        // Example: three guide pages plus login give pageCount 4, so login is at index 3 and the
        // last guide page at 2.
        mLoginPos = pageCount - 1;
        mLastGuidePos = mLoginPos - 1;

        CustomViewPager viewPager = (CustomViewPager) root.findViewById(R.id.viewPager);
        PageIndexView pageIndexView = (PageIndexView) root.findViewById(R.id.pageIndexView);

        // With one guide page the index dots are hidden; with none, the login button and register
        // link are hidden, since the login page is all there is.
        if (pageCount == ONE_GUIDE_PAGE) {
            pageIndexView.setVisibility(View.GONE);
        }

        if (pageCount == NO_GUIDE_PAGE) {
            mLoginBtn.setVisibility(View.GONE);
            mGuideOpenText.setVisibility(View.GONE);
        }

        // A limit equal to the page count keeps every page attached, so the login web view and
        // animation views are not destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(pageCount);
        mViewPagerManager = new ViewPagerManager(viewPager, pageIndexView, mPageList);
        mViewPagerManager.setOnPagerSelectedListenner(this);
    }

    /**
     * 初始化引导页列表
     */
    private List<ItemView> initPageItemList() {
        List<ItemView> pageList = new ArrayList<ItemView>();
        // Animated pages need Honeycomb or later, memory that is not low, and a DisplayUtil screen
        // width of at least 720; otherwise three static images are used. Either way three guide
        // pages come before login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !SystemInfoUtil.isMemoryLow()
                && DisplayUtil.getScreenWidth() >= 720) {
            //首页 3页动画
            pageList.add(new FirstUserGuideAnimationView(getContext(), null));
            pageList.add(new SecondUserGuideAnimationView(getContext(), null));
            pageList.add(new ThirdUserGuideAnimationView(getContext(), null));
        } else {
            //采用图片方式
            pageList.add(new ImageItemView(R.drawable.user_guide_1, getActivity()));
            pageList.add(new ImageItemView(R.drawable.user_guide_2, getActivity()));
            pageList.add(new ImageItemView(R.drawable.user_guide_3, getActivity()));
        }
        // The web view is initialized before it joins the list as its last element, which is why
        // mLoginPos equals the size minus one.
        mLoginView.initWebView();
        pageList.add(mLoginView);
        return pageList;
    }

    @Override
    public void onPageSelected(int position) {
        // On a guide page: restore the button and link, hide the keyboard, switch the web view
        // back to login mode, and reload it once if login was shown before. The page's animation
        // then starts if it is an animated view.
        if (mLoginPos != position) {
            mLoginBtn.setVisibility(View.VISIBLE);
            mGuideOpenText.setVisibility(View.VISIBLE);
            mLoginView.hideKeyboard();
            mLoginView.setQuickRegMode(false); //设置为登录模式

            if (mLoginReload) {
                mLoginReload = false;
                mLoginView.reloadLogin();
            }

            if ((mPageList != null) && (mPageList.size() > 0)) {
                ItemView itemView = mPageList.get(position);
                if (itemView instanceof UserGuideAnimationView) {
                    ((UserGuideAnimationView) itemView).startAnimation();
                }
            }
        } else {
            // On the login page the button and link are hidden but keep their space, the web view
            // is refreshed, and mLoginReload marks login for a reload on leaving.
            mLoginBtn.setVisibility(View.INVISIBLE);
            mGuideOpenText.setVisibility(View.INVISIBLE);
            mLoginView.refreshWebView();
            mLoginReload = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Starting a drag away from the login page hides the soft keyboard before the page moves.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && mViewPagerManager.getCurrentShowItemPos() == mLoginPos) {
            mLoginView.hideKeyboard();
        }
    }

    final void finish(int resultCode) {
        // Skipped when detached or already finishing, so late callbacks do not set a second
        // result.
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    final void gotoGuidencePage() {
        // Scrolls to the page just before login, the last guide page; when login is at index 0
        // there is none and nothing happens.
        if ((mLoginPos - 1) >= 0) {
            mViewPagerManager.scroll2Positon(mLoginPos - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // From a guide page, scroll to login and refresh the web view after DELAY_TIME
                // (500 ms); on the login page the tap is ignored.
                if (mLoginPos != mViewPagerManager.getCurrentShowItemPos()) {
                    mViewPagerManager.scroll2Positon(mLoginPos);
                    mHandler.postDelayed(new ShowLoginPanelTask(this), DELAY_TIME);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginSuccess(long uid) {
        // Base components are initialized with the application instance before the guide finishes
        // with RESULT_OK.
        AccountLogoutHelper.initBaseComponents(BaseApplication.getInstance());
        finish(Activity.RESULT_OK);
    }

    @Override
    public void onLoginFail(boolean serverError) {
        // Only server errors log out and show a toast; other failures leave the login page as it
        // is.
        if (serverError) {
            logout();
            ToastUtils.showToast(R.string.login_fail_server_error);
        }
    }

    @Override
    public void showLoadingDialog() {
        if ((getActivity() != null) && !getActivity().isFinishing()) {
            mLoadingDialog = LoadingDialog.show(getActivity(), R.string.logining);
            // Not cancelable, so it stays until dismissLoadingDialog closes it.
            mLoadingDialog.setCancelable(false);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Dismisses only a dialog that is still showing on a live activity.
        if ((getActivity() != null) && !getActivity().isFinishing()
                && (mLoadingDialog != null) && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shared by both dialog callbacks and server-error login failures: drops the SAPI session,
     * clears the temp key and reloads the login page.
     */
    final void logout() {
        SapiAccountManager.getInstance().logout();
        AccountManager.getInstance().setTempKey(null);
        mLoginView.reloadLogin();
    }


    final void registerEnterprise() {
        Intent intent = RegisterEnterpriseActivity.getStartIntent(getActivity());
        // Request code 0; onActivityResult does nothing with the result beyond the base class.
        startActivityForResult(intent, 0);

        StatisticsReporter.getInstance().record("register_enterprise_click");
    }

    @Override
    public void showError(int title, int content) {
        BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
        // The no-enterprise error offers registration on confirm and logout on cancel. Any other
        // error gets one acknowledgement button, -1 in place of a second label, whose confirm logs
        // out.
        if (title == R.string.login_error_no_enterprise_title) {
            dialogBuilder.createDialog(getActivity(), title, content, R.string.register_enterprise,
                    R.string.cancel);
            dialogBuilder.setListener(new RegisterDialogCallback(this));
        } else {
            dialogBuilder.createDialog(getActivity(), title, content, R.string.know_it,
                    -1);
            dialogBuilder.setListener(new LogoutDialogCallback(this));
        }
        dialogBuilder.setCancelable(false);
    }

}
