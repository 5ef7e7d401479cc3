/*
 * Runs the full-screen video player screen: it reads a video source from the launching intent,
 * hosts the playback panel fragment, and draws an overlay around it with a title bar, clock,
 * battery icon, side share/download bar and gesture prompts. Gesture callbacks from
 * VideoGestureObserve become brightness, volume, seek and show/hide-controls actions, and
 * brightness is saved in ConfigStore under "KEY_SCREEN_BRITNESS". The panel fragment calls back
 * through the IVideoPlayerView methods to set the title, offer side operations and toggle the
 * overlay. initView must run before onResume and any callback, because they use the views, the
 * fragment and the presenter that initView sets up.
 */
package com.baidu.cloudenterprise.preview.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.device.BrightnessUtil;
import com.baidu.cloudenterprise.kernel.device.monitor.battery.BatteryMonitor;
import com.baidu.cloudenterprise.kernel.device.monitor.battery.PowerChangedListener;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore;
import com.baidu.cloudenterprise.preview.video.presenter.VideoActionHelper;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerView;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.VideoGestureObserve;
import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One object serves as the battery listener, the player view for the panel fragment and the
 * gesture listener, so all three kinds of events drive the same overlay fields.
 */
public class VideoPlayerActivity extends BaseActivity implements PowerChangedListener, IVideoPlayerView, VideoGestureObserve.GestureReFreshListener {

    static final String TAG = "VideoPlayerActivity";
    private RelativeLayout mTopTitleBarLayout = null;
    private RelativeLayout mLoginBarLayout = null;
    private TextView mVideoTitle;
    private TextView mTimeView;
    private ImageView mBatteryView;
    private LinearLayout mShareLayout;
    /**
     * Created in initFragment. Gesture, key and full-screen methods use it without a null check,
     * so they depend on initFragment having run; only onResume checks it for null.
     */
    VideoPlayerPanelFragment mPlayPanelFragment;

    private String mTitle = null;
    /**
     * Set by showActionBar, and forced to false by initControlOperation when no operation types
     * are given. isShowRightControllerBar reads it, so a false value keeps the side bar from
     * appearing when the overlay is shown.
     */
    private boolean isShowActionBar;
    View mPopupBg;
    VideoActionHelper mVideoOperationPresenter;


    //视频右侧控制按钮
    private LinearLayout mRightControllerFoldBarLayout;
    private LinearLayout mDownloadLayout;
    /**
     * True while the title bar and controls are shown. showFullScreenMode keeps it equal to its
     * argument, and changeFullScreenMode flips it on each accepted tap.
     */
    boolean mOperatPanelShow = true;
    /**
     * Time in ms of the last accepted overlay toggle. Taps within 300 ms of it are ignored.
     * onResume resets it, so a tap in the first 300 ms after resuming does nothing.
     */
    private long mLastTouchTime = System.currentTimeMillis();
    /**
     * The system sends this broadcast once a minute. The receiver registered in onCreate listens
     * for it.
     */
    private static final String TIME_TICK_ACTION = "android.intent.action.TIME_TICK";

    private LinearLayout videoPlayerControlPrompt; //视频播放器手势控制提示面板。
    private TextView controlPromptText; //手势控制提示文本。
    private ImageView controlPromptIcon; //手势控制提示图标。
    /**
     * Upper clamp for the brightness and volume percentages shown in the prompts.
     */
    private final int MAX_PERCENTVALUE = 100;
    private View mSavePromptView;

    private ImageView mGuideScreen; //手势引导亮度控制。
    private ImageView mGuideProgress; //手势引导进度控制。
    private ImageView mGuideVoice; //手势引导声音控制。
    private RelativeLayout mGuide; //手势引导基本布局。


    /**
     * Message codes for mReFreshHandler. GESTURE_GUIDECLICKABLE is sent GESTURE_SHOWN_MIN_TIME
     * after the guide appears, and GESTURE_GUIDE_FRESH is sent when the guide is clicked.
     */
    public static final int GESTURE_GUIDE_FRESH = 1092;
    public static final int GESTURE_GUIDECLICKABLE = 1093;
    public static final int REQUEST_LOGIN = 2;

    /**
     * Also receives VIDEO_RECORDER_HINT from showLastPostionRecorderHint. The handler is bound to
     * this activity, so these requests run on its thread as messages rather than directly.
     */
    private final Handler mReFreshHandler = new GestureGuideHandler(this);

    /**
     * Delay in ms between showing the gesture guide and sending GESTURE_GUIDECLICKABLE.
     */
    private static final long GESTURE_SHOWN_MIN_TIME = 3000;

    TextView mTipsView;
    private static final int VIDEO_RECORDER_HINT = 1094;


    /**
     * Starts as SHOW. hideNavigationBar refuses to start another hide thread while the state is
     * CHANGING.
     */
    NavigationBarStatus mNavigationBarState = NavigationBarStatus.NAVIGATION_BAR_SHOW;
    final HideNavigationHandler mHideNBHandler = new HideNavigationHandler(this);
    private final int HIDE_NAVIGATION_BAR_SLEEP = 200;
    private final int HIDE_NAVIGATION_BAR_TIME = 5;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays registered for the whole
     * life of the activity.
     */
    private final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

    /**
     * Read from the launching intent in initView. mOperation gets the same object only when the
     * source also implements IVideoOperation; otherwise mOperation stays null.
     */
    private IVideoSource mSource;
    IVideoOperation mOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and is paired with unregisterReceiver in
        // onDestroy.
        registerReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String msg = "onWindowFocusChanged:" + hasFocus;
        // On API 19 and above the immersive flags are applied again each time the window regains
        // focus, so the navigation bar stays hidden after focus returns.
        if (hasFocus && HideNavigationBarType.IMMERSIVE_HIDE == checkHideNavigationType()) {
            initNavigationBar();
        }
    }

    private void initGesture() {
        // This activity is passed as the listener, so touches on this layout arrive as the
        // onScroll, onFling, tap and gesture begin/complete callbacks further below.
        RelativeLayout mGestureLayout = (RelativeLayout) findViewById(R.id.video_player_mian);
        VideoGestureObserve mGestureObserve = new VideoGestureObserve(this, mGestureLayout, this);
        mGestureObserve.init();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Must equal the tag that onActivityResult looks up; otherwise results never reach the
        // fragment.
        String tag = "VideoPlayerPanelView";
        mPlayPanelFragment = new VideoPlayerPanelFragment();
        ft.add(R.id.videoplayer_fragment, mPlayPanelFragment, tag);
        // commitAllowingStateLoss does not throw if the activity state has already been saved,
        // which plain commit would do.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setTranslucentStatusBar() {

    }

    /**
     * Maps the SDK level to a hide strategy, e.g. 16 gives NORMAL_HIDE, 21 gives IMMERSIVE_HIDE
     * and 10 gives UN_HIDE.
     */
    private HideNavigationBarType checkHideNavigationType() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 14 && sdkVersion < 19) {
            return HideNavigationBarType.NORMAL_HIDE;
        } else if (sdkVersion >= 19) {
            return HideNavigationBarType.IMMERSIVE_HIDE;
        }
        return HideNavigationBarType.UN_HIDE;
    }

    @TargetApi(19)
    private void initNavigationBar() {
        String format = "DBG  Build.VERSION.SDK_INT  : " + Build.VERSION.SDK_INT;
        // NORMAL_HIDE only installs a visibility listener on the decor view. IMMERSIVE_HIDE hides
        // the bar at once with sticky immersive mode, where a swipe shows the bar briefly and it
        // hides again. UN_HIDE does nothing.
        switch (checkHideNavigationType()) {
            case NORMAL_HIDE:
                View view = getWindow().getDecorView();
                if (null != view) {
                    view.setOnSystemUiVisibilityChangeListener(new NavigationBarVisibilityListener(this));
                }
                break;
            case IMMERSIVE_HIDE:
                View decorView = getWindow().getDecorView();
                if (null != decorView) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                break;
        }
    }

    /**
     * Acts only on API 14–18 (NORMAL_HIDE). On other levels the switch matches no case and
     * returns.
     */
    @TargetApi(14)
    private void hideNavigationBar() {
        switch (checkHideNavigationType()) {
            case NORMAL_HIDE:
                Resources resources = getResources();
                // Looks up the platform's internal "config_showNavigationBar" boolean by name. If
                // it is not found, the identifier is 0 and the device is treated as having no
                // navigation bar.
                int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                boolean isShowNavigationBar = identifier > 0 ? resources.getBoolean(identifier) : false; //判断是否显示navigationBar
                // The hide work runs on a new thread, and only when the device has a navigation
                // bar and no show/hide change is already in progress.
                if (isShowNavigationBar && mNavigationBarState != NavigationBarStatus.NAVIGATION_BAR_CHANGING) {
                    new Thread(new HideNavigationBarRunnable(this)).start();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Resetting the tap time here means the first tap after returning is debounced against
        // this moment.
        mLastTouchTime = System.currentTimeMillis();
        super.onResume();
        initNavigationBar();
        // Paired with unregisterListener in onPause, so battery updates only arrive while the
        // screen is in the foreground.
        BatteryMonitor.registerListener(this);
        StatService.onResume(this);
        if (null != mPlayPanelFragment) {
            mPlayPanelFragment.initPlayer();
        }
        // Pushes the current level at once, so the icon does not wait for the next battery change
        // to be correct.
        onPowerLevelChanged(BatteryMonitor.getPowerLevel());
        setTitleBarTimeView();
        // Returning to the screen hides the login hint that onPauseWithUnLogin may have shown, and
        // also hides the recorder tip.
        mLoginBarLayout.setVisibility(View.GONE);
        mTipsView.setVisibility(View.GONE);
    }

    public Context getContext() {
        return null;
    }

    public void showSuccess(String msg) {
    }

    public void showSuccess(int resId) {
    }

    public void showError(String msg) {

    }

    public void showError(int resId) {

    }

    public void startProgress(int resId) {
    }

    public void stopProgress(int resId) {
    }

    public boolean isDestroying() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registerListener call in onResume.
        BatteryMonitor.unregisterListener(this);
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Balances registerReceiver in onCreate. The receiver would leak if it were left
        // registered.
        unregisterReceiver();
        super.onDestroy();
    }


    final void titleBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException thrown by the base back handling is caught and dropped instead
        // of being propagated.
        try {
            super.onBackPressed();
        } catch (IllegalStateException iese) {
            iese.getMessage();
        }
    }

    private void initControls() {
        //右控制台
        mRightControllerFoldBarLayout = (LinearLayout) findViewById(R.id.share_controller_fold_layout);
        // The side bar starts hidden. showFullScreenMode and the voice/quality box callbacks
        // decide later when it shows.
        mRightControllerFoldBarLayout.setVisibility(View.GONE);


        //初始化右控制台
        mShareLayout = (LinearLayout) findViewById(R.id.video_share_layout);
        mDownloadLayout = (LinearLayout) findViewById(R.id.fold_download_layout);


        // 初始化保存提示界面。
        mSavePromptView = findViewById(R.id.save_prompt);
        mSavePromptView.setVisibility(View.GONE);
        mLoginBarLayout = (RelativeLayout) findViewById(R.id.video_player_login_hint);
        mTipsView = (TextView) findViewById(R.id.videoplayer_recorder_hint_prompt);

        View videoTitleLeftLayout = findViewById(R.id.title_left_label_layout);
        videoTitleLeftLayout.setOnClickListener(new TitleBarBackListener(this));
        mVideoTitle = (TextView) findViewById(R.id.video_title);
        mTopTitleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        mTimeView = (TextView) findViewById(R.id.video_time_view);
        mBatteryView = (ImageView) findViewById(R.id.video_battery_view);
        videoPlayerControlPrompt = (LinearLayout) findViewById(R.id.video_player_control_prompt);
        controlPromptText = (TextView) findViewById(R.id.control_prompt_text);
        controlPromptIcon = (ImageView) findViewById(R.id.control_prompt_icon);

        String str = getResources().getString(R.string.videoplayer_recorder_prompt);
        mTipsView.setText(str);
        mPopupBg = findViewById(R.id.popup_background);
        // The background layer is made visible by onPopupShow, and a click on it goes to
        // PopupBgHideListener.
        mPopupBg.setOnClickListener(new PopupBgHideListener(this));

    }

    @Override
    public void showActionBar(boolean bShown) {
        setShowActionBar(bShown);
    }

    @Override
    public void initControlOperation(IVideoOperation.VideoOperationType[] types, IVideoOperation source) {
        // Each SHARE or DOWNLOAD entry shows its layout and attaches a click listener. Other types
        // are ignored, and a repeated type only sets the listener again. A null or empty array
        // disables the action bar and hides the side bar.
        if (null != types && types.length >= 1) {
            int len = types.length;
            for (int i = 0; i < len; i++) {
                switch (types[i]) {
                    case SHARE:
                        mShareLayout.setVisibility(View.VISIBLE);
                        mShareLayout.setOnClickListener(new ShareClickListener(this));
                        break;
                    case DOWNLOAD:
                        mDownloadLayout.setVisibility(View.VISIBLE);
                        mDownloadLayout.setOnClickListener(new PlayPanelOperationListener(this));
                        break;
                    default:
                        break;
                }
            }
        } else {
            setShowActionBar(false);
            mRightControllerFoldBarLayout.setVisibility(View.GONE);
        }
    }

    private boolean isShowActionBar() {
        return isShowActionBar;
    }

    private void setShowActionBar(boolean isShowActionBar) {
        this.isShowActionBar = isShowActionBar;
    }

    private boolean isShowRightControllerBar() {
        //设置声音中央控制器 和 画质选择控制框 显示之前必须判断是否显示多功能面板
        return !mPlayPanelFragment.isVoiceSeekBarVisible() && !mPlayPanelFragment.isQualityBoxVisible() && isShowActionBar();
    }

    /**
     * true shows the title bar and, if allowed, the side bar; false hides both. The fragment is
     * told the new mode in either case, and mOperatPanelShow always ends equal to bflag.
     */
    final void showFullScreenMode(boolean bflag) {
        String msg = "showFullScreenMode::bflag::" + bflag;
        if (bflag) {
            mOperatPanelShow = bflag;
            mPlayPanelFragment.fullScreenMode(bflag);
            mTopTitleBarLayout.setVisibility(View.VISIBLE);
            mVideoTitle.requestFocus();
            if (isShowRightControllerBar()) {//设置声音seekBar和画质框显示的前提下，没有显示ActionBar的动作。
                mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
            }

        } else {
            mOperatPanelShow = bflag;
            mPlayPanelFragment.fullScreenMode(bflag);
            mRightControllerFoldBarLayout.setVisibility(View.GONE);
            mTopTitleBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the title without the text after its last dot: "trip.mp4" becomes "trip", "a.b.mkv"
     * becomes "a.b", "clip" stays unchanged, and ".mp4" becomes empty. The full title, extension
     * included, goes to the presenter. The presenter is created at the end of initView, so this
     * must not run earlier.
     */
    private void setVideoTitle(String title) {
        if (title != null) {
            //去除扩展名显示
            int index = title.lastIndexOf('.');

            if (index != -1 && mVideoTitle != null) {
                mVideoTitle.setText(title.substring(0, index));
            } else {
                if (mVideoTitle != null) {
                    mVideoTitle.setText(title);
                }
            }

            //加入下载文件名保存
            mVideoOperationPresenter.setDownloadPath(title);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the volume up and down keys make the fragment refresh its volume bar from the
        // stream volume. Every key, these included, is still passed to super.
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
            mPlayPanelFragment.refreshVoiceSeekBarProgressByVolume();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Debounces taps to one toggle per 300 ms. With the last toggle at 1000 ms, a tap at 1200 is
     * ignored (200 is not over 300) and a tap at 1400 toggles and moves the mark to 1400.
     */
    private void changeFullScreenMode() {

        long now = System.currentTimeMillis();
        if (now - mLastTouchTime > 300) {
            mOperatPanelShow = !mOperatPanelShow;
            showFullScreenMode(mOperatPanelShow);
            mLastTouchTime = System.currentTimeMillis();
        }
    }


    //不支持全局搜索。
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * The extra key is the same one initView reads back. FLAG_ACTIVITY_NEW_TASK lets this start
     * from a context that is not an activity.
     */
    public static void startVideoPlayerActivity(Context context, IVideoSource source) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("com.baidu.netdisk.videoplayer.EXTRA_VIDEO_PLAYER_VIDEO_SOURCE", source).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onPowerLevelChanged(int level) {
        if (mBatteryView != null) {
            switch (level) {
                case 1:
                    mBatteryView.setBackgroundResource(R.drawable.battery_0);
                    break;

                case 2:
                    mBatteryView.setBackgroundResource(R.drawable.battery_1);
                    break;

                case 3:
                    mBatteryView.setBackgroundResource(R.drawable.battery_2);
                    break;

                case 4:
                    mBatteryView.setBackgroundResource(R.drawable.battery_3);
                    break;

                default:
                    break;
            }
        }
    }


    private void unregisterReceiver() {
        unregisterReceiver(timeTickReceiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIME_TICK_ACTION);
        registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Formats the local time as 24-hour hours and minutes, e.g. "14:05", using the default locale
     * and time zone.
     */
    final void setTitleBarTimeView() {
        if (mTimeView != null) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String dateStr = sdf.format(date);
            mTimeView.setText(dateStr);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_player_main;
    }

    @Override
    protected void initView() {

        // A brightness saved by an earlier gesture is applied only if the key exists; otherwise
        // the current screen brightness is left as it is.
        if (ConfigStore.getInstance().contains("KEY_SCREEN_BRITNESS")) {
            BrightnessUtil.setScreenBrightness(getScreenBritness(), this);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mSource = intent.getParcelableExtra("com.baidu.netdisk.videoplayer.EXTRA_VIDEO_PLAYER_VIDEO_SOURCE");
            // The source doubles as the operation object only when it implements IVideoOperation
            // as well.
            if (mSource instanceof IVideoOperation) {
                synchronized (VideoPlayerActivity.class) {
                    mOperation = (IVideoOperation) mSource;
                }
            }
        }
        initControls();
        initFragment();
        initNavigationBar();
        initGesture();
        showGestureGuide();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);      //窗口像素格式设为半透明
        StatisticsReporter.getInstance().record("video_play_page_create");
        mVideoOperationPresenter = new VideoActionHelper(this);
    }

    @Override
    public void onVoiceSeekBarClick(boolean isShown) {
        if (isShown) {
            mRightControllerFoldBarLayout.setVisibility(View.GONE);
        } else {
            mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQualityBoxClick(boolean isShown) {
        if (isShown) {
            mRightControllerFoldBarLayout.setVisibility(View.GONE);
        } else {
            mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onControlViewStateChanged(boolean isShown) {
        showFullScreenMode(isShown);
    }

    private void showVideoPlayerControlPrompt(boolean isShow) {
        if (isShow) {
            videoPlayerControlPrompt.setVisibility(View.VISIBLE);
        } else {
            videoPlayerControlPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Converts device volume steps to a percentage with integer division, e.g. step 7 of max 15
     * gives 700 / 15 = 46. The result is then clamped to 0..100 before being shown.
     */
    private void showVideoPlayerVoiceControlPrompt(int volume) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = volume;
        int volumePercent;
        volumePercent = (currentVolume * 100) / maxVolume;
        if (volumePercent > MAX_PERCENTVALUE) {
            volumePercent = MAX_PERCENTVALUE;
        } else if (volumePercent < 0) {

            volumePercent = 0;
        }
        String volumePercentStr = String.format(getString(R.string.videoplayer_gesture_voice_prompt), volumePercent);
        controlPromptText.setText(volumePercentStr);
        controlPromptIcon.setImageResource(R.drawable.video_player_control_sound);
        showVideoPlayerControlPrompt(true);
    }


    /**
     * The value is already a percentage, clamped to 0..100 by brightenScreen, so it is shown as
     * given.
     */
    private void showVideoPlayerBrightnessControlPrompt(int brightnessPercent) {
        String brightnessPercentStr = String.format(getString(R.string.videoplayer_gesture_brightness_prompt), brightnessPercent);
        controlPromptText.setText(brightnessPercentStr);
        controlPromptIcon.setImageResource(R.drawable.video_player_control_brightness);
        showVideoPlayerControlPrompt(true);
    }

    @Override
    public void onScrolMoveToUpLeftScreen() {
        brightenScreen(true);
    }

    /**
     * Each scroll event moves brightness by 5 points. It starts from the saved value if one
     * exists, otherwise from the current screen brightness. For example, 98 up gives 103, clamped
     * to 100; 3 down gives -2, clamped to 0.
     */
    private void brightenScreen(boolean flag) {
        int brightnessPrecent = BrightnessUtil.getScreenBrightness(this);
        if (ConfigStore.getInstance().contains("KEY_SCREEN_BRITNESS")) {
            brightnessPrecent = getScreenBritness();
        }
        if (flag) {
            brightnessPrecent += 5;
            if (brightnessPrecent > MAX_PERCENTVALUE) {
                brightnessPrecent = MAX_PERCENTVALUE;
            }
        } else {
            brightnessPrecent -= 5;
            if (brightnessPrecent < 0) {
                brightnessPrecent = 0;
            }
        }

        BrightnessUtil.setScreenBrightness(brightnessPrecent, this);
        saveScreenBritness(brightnessPrecent);
        showVideoPlayerBrightnessControlPrompt(brightnessPrecent);
    }

    /**
     * Saved and committed on every step, so the next initView restores the latest value.
     */
    private void saveScreenBritness(final int screenBritness) {
        ConfigStore.getInstance().putInt("KEY_SCREEN_BRITNESS", screenBritness);
        ConfigStore.getInstance().commit();
    }

    private int getScreenBritness() {
        return ConfigStore.getInstance().getInt("KEY_SCREEN_BRITNESS", 100);
    }

    @Override
    public void onScrollMoveToDownLeftScreen() {
        brightenScreen(false);
    }

    @Override
    public void onScrolMoveToUpRightScreen() {
        increaseVolume(true);
    }

    /**
     * Moves the music stream by one device step per scroll event, clamped to 0..max, e.g. 15 of 15
     * going up stays at 15. Flag 0 sets the volume without showing the system volume UI; this
     * screen's own prompt and the fragment's bar show it instead.
     */
    private void increaseVolume(boolean flag) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (flag) {
            volumeCurrent++;
            if (volumeCurrent > maxVolume) {
                volumeCurrent = maxVolume;
            }
        } else {
            volumeCurrent--;
            if (volumeCurrent < 0) {
                volumeCurrent = 0;
            }
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeCurrent, 0);
        showVideoPlayerVoiceControlPrompt(volumeCurrent);
        mPlayPanelFragment.refreshVoiceSeekBarProgressByVolume();
    }

    @Override
    public void onScrollMoveToDownRightScreen() {
        increaseVolume(false);
    }

    /**
     * Horizontal scrolls seek through the fragment: false means backwards and true means forwards.
     */
    @Override
    public void onScrollMoveToLeft() {
        mPlayPanelFragment.speedVideoTime(false);
    }

    @Override
    public void onScrollMoveToRight() {
        mPlayPanelFragment.speedVideoTime(true);
    }

    @Override
    public void onFlingToLeft() {
        mPlayPanelFragment.onFlingToLeft();
    }

    @Override
    public void onFlingToRight() {
        mPlayPanelFragment.onFlingToRight();
    }

    @Override
    public void onGestureComplete() {
        showVideoPlayerControlPrompt(false);
        mPlayPanelFragment.showVideoCurrentTime(false);
    }

    @Override
    public void onGestureBegin() {
        // Called at the start of a gesture so the fragment can prepare a seek before the scroll
        // callbacks arrive.
        mPlayPanelFragment.beginSeekVideo();
    }

    @Override
    public void onHorizontalScrollComplete() {
        mPlayPanelFragment.onHorizontalScrollComplete();
    }

    /**
     * A confirmed single tap toggles the overlay through the 300 ms debounce.
     */
    @Override
    public void onSingleTapConfirmed() {
        changeFullScreenMode();
    }

    /**
     * The guide is shown while this stored flag is false.
     */
    private boolean getGestureGuide() {
        return ConfigStore.getInstance().getBoolean("config_gesture_guide_show");
    }

    /**
     * After GESTURE_SHOWN_MIN_TIME (3000 ms) a GESTURE_GUIDECLICKABLE message is queued. The guide
     * fields are assigned only on this path.
     */
    private void showGestureGuide() {
        if (!getGestureGuide()) {
            mGuide = (RelativeLayout) findViewById(R.id.video_player_control_guide);
            mGuide.setVisibility(View.VISIBLE);
            mGuideScreen = (ImageView) findViewById(R.id.video_player_control_guide_screen);
            mGuideProgress = (ImageView) findViewById(R.id.video_player_control_guide_progress);
            mGuideVoice = (ImageView) findViewById(R.id.video_player_control_guide_voice);
            mGuideScreen.setBackgroundResource(R.drawable.video_player_gesture_screen_bg);
            mGuideProgress.setBackgroundResource(R.drawable.video_player_gesture_progress_bg);
            mGuideVoice.setBackgroundResource(R.drawable.video_player_gesture_voice_bg);
            mReFreshHandler.sendMessageDelayed(mReFreshHandler.obtainMessage(GESTURE_GUIDECLICKABLE), GESTURE_SHOWN_MIN_TIME);
        }
    }

    /**
     * Hiding the guide is posted to mReFreshHandler as GESTURE_GUIDE_FRESH rather than done here
     * directly.
     */
    public void onClickGestureGuide(View view) {
        String msg = "onClickGestureGuide::" + view;
        mReFreshHandler.sendMessage(mReFreshHandler.obtainMessage(GESTURE_GUIDE_FRESH));
    }

    /**
     * Hides the guide and clears the three background drawables. mGuide and the image fields are
     * set only by showGestureGuide, so this depends on the guide having been shown.
     */
    public void freshGestureGuide() {
        mGuide.setVisibility(View.GONE);
        mGuideScreen.setBackgroundResource(0);
        mGuideProgress.setBackgroundResource(0);
        mGuideVoice.setBackgroundResource(0);
    }

    /**
     * Like freshGestureGuide, this depends on showGestureGuide having assigned mGuide.
     */
    public void gestureGuideClickable(boolean bool) {
        mGuide.setClickable(bool);
    }

    @Override
    public void onPauseWithUnLogin() {
        mLoginBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        final String tag = "VideoPlayerPanelView";
        Fragment current = fm.findFragmentByTag(tag);
        if (null != current) {
            mLoginBarLayout.setVisibility(View.GONE);
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showVideoTitle(String title) {
        setVideoTitle(title);
    }

    @Override
    public void showLastPostionRecorderHint() {
        mReFreshHandler.sendMessage(mReFreshHandler.obtainMessage(VIDEO_RECORDER_HINT));
    }

    @Override
    public void onPopupShow() {
        mPopupBg.setVisibility(View.VISIBLE);
    }

    enum HideNavigationBarType {
        UN_HIDE,    //4.0以下版本
        NORMAL_HIDE,    //4.0~4.3版本
        IMMERSIVE_HIDE  //4.4及以上沉浸模式
    }

    /**
     * Of these states, only CHANGING is tested in this class, by hideNavigationBar.
     */
    enum NavigationBarStatus {
        NAVIGATION_BAR_SHOW,    //显示
        NAVIGATION_BAR_HIDE,    //隐藏
        NAVIGATION_BAR_CHANGING //正在改变状态
    }
}
