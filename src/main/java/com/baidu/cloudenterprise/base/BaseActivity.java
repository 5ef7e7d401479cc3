/*
 * Base for the app's screens: subclasses supply a layout id and view setup, and onCreate applies a
 * tinted translucent status bar, sets the layout, then calls initView. Every created instance is
 * pushed onto one static stack and removed in onDestroy, which lets the static helpers find the
 * top screen or finish screens in bulk. One shared ActivityTracker gets acquire from each onStart
 * and release from each onStop, so it counts started screens across the app. getService builds a
 * new transfer or probationary helper on each call.
 */
package com.baidu.cloudenterprise.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.transfer.ProbationaryManager;
import com.baidu.cloudenterprise.transfer.task.DownloadTaskQueue;
import com.baidu.cloudenterprise.transfer.task.UploadTaskManager;
import com.baidu.cloudenterprise.widget.StatusBarTint;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.mobstat.StatService;

import java.util.Stack;

/**
 * Activity基类。
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    
    /**
     * Live instances in creation order: pushed in onCreate, removed in onDestroy, and emptied by
     * closeApplication or closeBelowActivities.
     */
    private static Stack<BaseActivity> sActivities = new Stack<BaseActivity>();
    
    /**
     * Keys accepted by getService; each selects one helper class built there.
     */
    public static final String DOWNLOAD_SERVICE = "download_service";
    
    public static final String UPLOAD_SERVICE = "upload_service";
    
    public static final String PROBATIONARY_SERVICE = "probationary_service";

    /**
     * Created by the first onCreate; onStart and onStop rely on it existing, which holds because
     * onCreate always runs before them.
     */
    private static ActivityTracker sAppManager;
    
    /** TitleBar. */
    public CommonTitleBar mTitleBar;
    
    /**
     * Used once in onCreate; the layout's root view is then set to fit system windows.
     */
    protected abstract int getLayoutId();

    /**
     * Called last in onCreate, after the layout is set and the instance is on the stack, so
     * findViewById works here.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the window flag is set before any content view is
        // installed.
        setTranslucentStatusBar();
        
        super.onCreate(savedInstanceState);
        DisplayUtil.initDisplayMetrics(this);
        if (sAppManager == null) {
            sAppManager = new ActivityTracker();
        }

        setContentView(getLayoutId());
        // The layout's root keeps its content below the translucent status bar and its tint.
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
        addActivity(this);
        initView();
    }

    @TargetApi(19)
    protected void setTranslucentStatusBar() {
        // Below API 19 nothing changes and the status bar keeps the theme's default look.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarTint tintManager = new StatusBarTint(this);
            tintManager.setTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.blue_theme));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start across all screens makes the tracker start statistics.
        sAppManager.acquire();
    }
    
    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the last started screen stops, the tracker flushes statistics; during in-app
        // navigation the new screen starts before the old one stops, so the count stays above
        // zero.
        sAppManager.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed after super.onDestroy so the stack helpers no longer return this destroyed
        // instance.
        removeActivity(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String name) {
        T service;
        if (DOWNLOAD_SERVICE.equals(name)) {
            AccountManager account = AccountManager.getInstance();
            service = (T) new DownloadTaskQueue(account.getUserName(),
                                                account.getStoken(),
                                                account.getCompanyId());
        } else if (UPLOAD_SERVICE.equals(name)) {
            AccountManager account = AccountManager.getInstance();
            service = (T) new UploadTaskManager(account.getUserName(),
                                                account.getStoken(),
                                                account.getCompanyId());
        } else if (PROBATIONARY_SERVICE.equals(name)) {
            service = (T) new ProbationaryManager(this);
        } else {
            // Any other name, null included, throws, because equals never matches null.
            throw new IllegalArgumentException("未实现的服务:" + name);
        }
        return service;
    }

    /**
     * Scans from newest to oldest and returns the first instance that is not finishing, or null
     * when the stack is empty or every entry is finishing.
     */
    public static BaseActivity getTopAvailableActivity() {
        if (!sActivities.empty()) {
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                BaseActivity activity = sActivities.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }

        return null;
    }
    
    public static BaseActivity getTopActivity() {
        if (!sActivities.empty()) {
            // Returns the newest instance even if it is already finishing.
            return sActivities.peek();
        }
        
        return null;
    }
    
    /**
     * 获取titlebar
     */
    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }
    
    private static void addActivity(BaseActivity activity) {
        if (activity != null) {
            sActivities.push(activity);
        }
    }

    private static void removeActivity(BaseActivity activity) {
        if (activity != null && sActivities.contains(activity)) {
            // Stack.remove drops the first equal entry; an instance not on the stack is ignored.
            sActivities.remove(activity);
        }
    }

    /**
     * Finishes every instance not already finishing, then empties the stack at once, so the
     * removal in each later onDestroy finds nothing.
     */
    public static void closeApplication() {
        if (!sActivities.empty()) {
            for (BaseActivity activity : sActivities) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            sActivities.clear();
        }
    }

    /**
     * Pops every entry newest first and finishes each one whose class name differs from the
     * argument; instances of the named class stay open but are still popped, so the stack always
     * ends empty. Example: stack Main, List, Detail with name Main finishes Detail and List, keeps
     * Main, empties the stack. A null or empty name does nothing.
     */
    public static void closeBelowActivities(String ActivityName) {
        if (TextUtils.isEmpty(ActivityName)) {
            return;
        }

        while (!sActivities.empty()) {
            BaseActivity activity = sActivities.peek();
            String curActivityName = activity.getClass().getName();
            if (activity != null && !activity.isFinishing()) {
                if (!curActivityName.equals(ActivityName)) {
                    activity.finish();
                }
            }

            sActivities.pop();
        }
    }
}
