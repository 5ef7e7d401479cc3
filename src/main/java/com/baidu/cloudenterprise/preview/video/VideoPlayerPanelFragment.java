/*
 * Drives the on-screen control panel of a video player: it inflates the panel layout, wires the
 * seek bar, play button, quality pop-up and volume pop-up to a VideoPlayerPresenter, and
 * implements IVideoPlayerPanelView so that presenter can report player events back. The presenter
 * is built in onActivityCreated from the video source carried in the host activity's intent. Most
 * player callbacks are turned into numbered messages on a VideoPlayerHandler instead of touching
 * views directly. Seeking shares state with the presenter through its public fields bufferPercent,
 * lastSeekTarget and playPosition. A screen-bright wake lock is acquired on resume and play, and
 * released on pause, stop, error and login pause.
 */
package com.baidu.cloudenterprise.preview.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.network.NetworkChecker;
import com.baidu.cloudenterprise.kernel.debug.LogConfig;
import com.baidu.cloudenterprise.preview.video.VideoPlayerConstants.VideoPlayQuality;
import com.baidu.cloudenterprise.preview.video.presenter.VideoPlayerPresenter;
import com.baidu.cloudenterprise.preview.video.presenter.VideoPlayerPresenter.OPERATION_STATUS;
import com.baidu.cloudenterprise.preview.video.source.IVideoOperation;
import com.baidu.cloudenterprise.preview.video.source.IVideoSource;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerPanelView;
import com.baidu.cloudenterprise.preview.video.view.IVideoPlayerView;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.VerticalSeekBar;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.baidu.cyberplayer.core.BVideoView;

/**
 * 
 * 插件播放控制面板View
 *
 */
public class VideoPlayerPanelFragment extends BaseFragment implements
        OnClickListener, IVideoPlayerPanelView {

    /**
     * Created in onCreateView; player callbacks post numbered messages to it, and
     * refreshUIProgress keeps rescheduling message 1 on it.
     */
    VideoPlayerHandler mUIHandler;

    // 播放控制条view

    private RelativeLayout mController;

    private ImageButton playBtn;

    private SeekBar videoSeekBar;

    private TextView mCurrPostion;
    TextView mBigCurrpostion;

    private TextView videoDurationTV;

    private RelativeLayout videoRetryBtn;

    private LinearLayout videoLoadingBox;
    private ImageView mPrepareStatus;
    private TextView mProgressHint;

    private BVideoView mBVideoView;

    /**
     * Last value given to setVideoProgress, used to skip redundant setProgress calls; starts at 0.
     */
    private int currPositon;

    public static final String TAG = "VideoPlayerPanelView";

    private Button qulitiyBtn;

    ImageButton voiceBtn;

    private PopupWindow qualityPopWindow;
    
    private int qualityPopWindowWidth;
    
    private int qualityPopWindowHeight;
    
    private Button originQualityBtn;
    
    private Button lowQualityBtn;
    
    private PopupWindow voiceControlBox;
    
    private int voiceBoxWidth;
    
    private int voiceBoxHeight;
    
    VerticalSeekBar voiceSeekBar;
    
    AudioManager audioManage;

    private static final String KEY_RELEASE_WAKELOCK = "releaseWakeLock";
    
    private static final String LOADING_KEY = "loading_key";
    
    /**
     * Delay in milliseconds between two progress refresh messages.
     */
    private static final long REFRESH_DIVIDER = 200;
    
    private static final String POWER_LOCK = "VideoPlayerActivity";
    
    /**
     * Ticks counted by refreshUIProgress while playing with the controls shown before the controls
     * flag is cleared: the check fires when the counter reaches 61, on the 62nd tick, so about 62
     * x 200 ms = 12.4 s.
     */
    private static final int REFRESH_COUNT = 60;
    
    /**
     * Compared with the duration argument of onJudgeWhetherNeedPauseToLogin; a user who is not
     * logged in is paused once it reaches 300.
     */
    private static final int VIDEO_DURATION_UNLOGIN = 300;
	
    private Animation myAnimationRotate;
    
    private WakeLock mWakeLock = null;

    /**
     * Set by the presenter through onUpdateIsOnlinePlay; picks the error toast in onError and
     * decides whether the quality button is enabled.
     */
    private boolean mIsOnlinePlay = false;

    private boolean mShowLoading = false;

    /**
     * Tick counter for hiding the controls; reset to 0 whenever the controls are already hidden.
     */
    private int mBtnCount = 0;

    private boolean isLoadData = false;

    /**
     * True while the control bar is shown; fullScreenMode sets it, and refreshUIProgress clears it
     * after the idle tick count.
     */
    private boolean mIsFullScreenMode = true;

    /**
     * Last value reported to the activity through onControlViewStateChanged; it starts false, so
     * the first refresh while the flag is true reports the change.
     */
    private boolean mLastFullScreenMode = false;

    /**
     * Step added or removed by speedVideoTime, in the same units as the presenter's duration and
     * bufferPercent.
     */
    public static final int VIDEO_STEP_VALUE = 5;
    private Context context;

    VideoPlayerPresenter mVideoPlayerPresenter;
    IVideoPlayerView mVideoPlayerView;
    private IVideoSource mSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here; it is held between acquireWakeLock and releaseWakeLock.
        mWakeLock = ((PowerManager) getActivity().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWER_LOCK); // 保持屏幕长量
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Needs the presenter that onActivityCreated builds; it is released first, then its status
        // is reset and its statistics are submitted.
        mVideoPlayerPresenter.release();
        mVideoPlayerPresenter.setOperationStatus(OPERATION_STATUS.OPERATION_NONE);
        mVideoPlayerPresenter.submitStatistics();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root.
        View playControlView = inflater.inflate(R.layout.video_player_panel_view, null, false);

        // The application context is used for later resource lookups, pop-up inflation and system
        // services.
        context = getActivity().getApplicationContext();
        
        myAnimationRotate = AnimationUtils.loadAnimation(context,R.anim.clockwise_rotate_animation);//选中旋转动画
        LinearInterpolator interpolator = new LinearInterpolator();	//为匀速插入器
        myAnimationRotate.setInterpolator(interpolator);
        // Created before any presenter callback can arrive, because every callback below posts to
        // it.
        mUIHandler = new VideoPlayerHandler(this);
        
        mController = (RelativeLayout) playControlView.findViewById(R.id.controlbar);
        videoSeekBar = (SeekBar) playControlView.findViewById(R.id.mediacontroller_progress);
        videoSeekBar.setOnSeekBarChangeListener(videoSeekBarChangeListener);
        playBtn = (ImageButton) playControlView.findViewById(R.id.pause);

        playBtn.setOnClickListener(this);
        // 设置不可用
        setVideoPlayerPanelViewEnable(false);
        mCurrPostion = (TextView) playControlView.findViewById(R.id.time_current);
        mBigCurrpostion = (TextView) playControlView.findViewById(R.id.big_time_current);
        videoDurationTV = (TextView) playControlView.findViewById(R.id.time);
        videoRetryBtn = (RelativeLayout) playControlView.findViewById(R.id.retryBtn);
        videoRetryBtn.setOnClickListener(this);
        videoLoadingBox = (LinearLayout) playControlView.findViewById(R.id.video_loading_box);
        mPrepareStatus = (ImageView) playControlView.findViewById(R.id.showprepare);
        mProgressHint = (TextView) playControlView.findViewById(R.id.cachehint);
        qulitiyBtn = (Button) playControlView.findViewById(R.id.quality_btn);
        qulitiyBtn.setOnClickListener(this);
        voiceBtn = (ImageButton) playControlView.findViewById(R.id.voice);
        voiceBtn.setOnClickListener(this);
        // Used to read and set the STREAM_MUSIC volume for the volume pop-up.
        audioManage = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        mBVideoView = (BVideoView) playControlView.findViewById(R.id.video_view);

        if(LogConfig.isEnabled()){
        	mBVideoView.setLogLevel(5);
        }
        
        // The panel starts with the loading box shown, and onUpdateQuality(null) hides and
        // disables the quality button until a quality is reported.
        showProgressView();
        onUpdateQuality(null);
        
        return playControlView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // If the activity has no intent, mSource stays null and is passed to the presenter as
            // null.
            mSource = (IVideoSource) intent.getParcelableExtra("com.baidu.netdisk.videoplayer.EXTRA_VIDEO_PLAYER_VIDEO_SOURCE");
        }

        // Left null when the host is not an IVideoPlayerView; every call made through it checks
        // for null.
        if (getActivity() instanceof IVideoPlayerView) {
            mVideoPlayerView = (IVideoPlayerView) getActivity();
        }

        // The activity is cast to IVideoPlayerView here without a check, so the host must
        // implement it. The source doubles as the operation object only when it implements
        // IVideoOperation; otherwise null is passed.
        mVideoPlayerPresenter = new VideoPlayerPresenter(getContext(), (IVideoPlayerView) getActivity(),
                this, mSource, mSource instanceof IVideoOperation ? (IVideoOperation) mSource : null);
        mVideoPlayerPresenter.setupPlayer();

        // setVideoDuration also sets the same max and feeds the duration to the presenter's
        // statistics.
        videoSeekBar.setMax(mVideoPlayerPresenter.getDuration());
        setVideoDuration(mVideoPlayerPresenter.getDuration());
    }

    /**
     * 锁屏
     */
    private void acquireWakeLock() {
        // WakeLock counts references by default, so acquiring only when not held keeps a single
        // release enough to let the screen dim.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }
    
    /**
     * Builds the dialog only while the activity is alive and not finishing; the choice is handled
     * by a PanelDialogListener bound to this fragment.
     */
    final void showFlowAlertDialog() {
		BaseDialogBuilder dialogBuilder = new BaseDialogBuilder();
		if (getActivity() != null && !getActivity().isFinishing()) {
			dialogBuilder.createDialog(getActivity(), R.string.alert_title, R.string.videoplayer_flow_alert_2g3g,
					R.string.videoplayer_go_on_play, R.string.videoplayer_stop_play);
			dialogBuilder.setListener(new PanelDialogListener(this));
		}
	}
    
    /**
     * 取消锁屏
     */
    private void releaseWakeLock() {
        // Releasing only when held keeps repeated calls from pause, stop, error and completion
        // harmless.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Passing false gives the play button the pause-selector image, the one it gets whenever
        // the player reports playing.
        onPlayButtonStateChange(false);
        
        // 保持屏幕长量
        acquireWakeLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        releaseWakeLock();//取消保持屏幕长量
        // Playback is stopped before the position is saved through the presenter.
        mVideoPlayerPresenter.stop();
        mVideoPlayerPresenter.saveProgressOnPause();
    }
 
    @Override
    public BVideoView getBVideoView() {
         return mBVideoView;
    }


	
	/**
	 * One tick of the progress loop. When playback is paused it only reschedules; when playing
	 * with hidden controls it resets the idle counter and reschedules; when playing with shown
	 * controls it counts the tick, refreshes duration and position, and reschedules. A change of
	 * the controls flag is reported to the activity at the start of the next tick, so a flag
	 * cleared here is reported about 200 ms later.
	 */
	public void refreshUIProgress() {
        
        if (mLastFullScreenMode != mIsFullScreenMode) {

            if (mVideoPlayerView != null) {
                mVideoPlayerView.onControlViewStateChanged(mIsFullScreenMode);
            }
            mLastFullScreenMode = mIsFullScreenMode;
        }

        if (!mVideoPlayerPresenter.isPlaying()) {
            if (mUIHandler != null) {
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
            
        } else if (!mIsFullScreenMode) {
            mBtnCount = 0;
            if (mUIHandler != null) {
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
        } else {
           
            // Once the counter passes REFRESH_COUNT, only the flag is cleared; views are not
            // hidden here.
            if (mIsFullScreenMode && mBtnCount++ > REFRESH_COUNT) {
                mBtnCount = 0;
                mIsFullScreenMode = false;
            }

            setVideoDuration(mVideoPlayerPresenter.getDuration());
            videoSeekBar.setMax(mVideoPlayerPresenter.getDuration());
            setVideoProgress(mVideoPlayerPresenter.getCurrentPosition());
            if (mUIHandler != null) {
                mUIHandler.sendEmptyMessageDelayed(1, REFRESH_DIVIDER);
            }
            // Keeps the last seek target at the playing position, so a drag started later through
            // beginSeekVideo starts from here.
            mVideoPlayerPresenter.lastSeekTarget = mVideoPlayerPresenter.getCurrentPosition();
        }  
    }
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pause: {
        	
            if (mVideoPlayerPresenter != null) {
                // The image is set from the state before toggling: a playing player gets the play
                // image and is then paused.
                boolean playing = mVideoPlayerPresenter.isPlaying();
                onPlayButtonStateChange(playing);

                if (playing) {
                	mVideoPlayerPresenter.pause();

                    releaseWakeLock();

                    // Only pauses are recorded in statistics; resumes are not.
                    StatisticsReporter.getInstance().record("video_pause");

                } else {
                	mVideoPlayerPresenter.resume();
                   
                    acquireWakeLock();
                }
            }
            
            break;
        }
        case R.id.quality_btn:
        	//点击画质
        	trigerQualityPopWindow();
        	break;
        case R.id.voice:
        	//点击声音按钮
        	trigerVoiceSeekBar();
        	break;
        case R.id.originQuality:
        	//点击原画，在播放原画
        	onUpdateQuality(VideoPlayQuality.ORIGINAL);
        	// The label is updated and the pop-up closed before the presenter switches quality.
        	hideQualityBox();
        	mVideoPlayerPresenter.switchQuality(VideoPlayQuality.ORIGINAL);
        	
        	StatisticsReporter.getInstance().record("video_switch_original");
        	break;
        case R.id.lowQuality:
        	//点击流畅,在播放流畅
        	onUpdateQuality(VideoPlayQuality.SMOOTH);
        	hideQualityBox();
        	mVideoPlayerPresenter.switchQuality(VideoPlayQuality.SMOOTH);

        	
        	StatisticsReporter.getInstance().record("video_switch_smooth");
        	break;
        }
    }
	
	/**
	 * Toggles the quality pop-up and tells the activity which way it went; showing it also calls
	 * onPopupShow.
	 */
	private void trigerQualityPopWindow(){
		initQualityPopWindow();
		
		if(qualityPopWindow.isShowing()){
			
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onQualityBoxClick(false);
			}
		
			qualityPopWindow.dismiss();
		}else{
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onQualityBoxClick(true);
			}
			int gap=(int) context.getResources().getDimension(R.dimen.popwindow_bottom_gap);
			// A negative y offset lifts the pop-up above the button: with a button 40 high, a box
			// 120 high and a gap of 8, the offset is -168, so the box's bottom sits 8 px above the
			// button's top.
			qualityPopWindow.showAsDropDown(qulitiyBtn,0, -qulitiyBtn.getHeight()-qualityPopWindowHeight - gap);
			// Marks the current quality as pressed; any other quality leaves both pressed states
			// as they were.
			if(getCurrentQuality() == VideoPlayQuality.ORIGINAL){
				originQualityBtn.setPressed(true);
				lowQualityBtn.setPressed(false);
			}else if(getCurrentQuality() == VideoPlayQuality.SMOOTH){
				originQualityBtn.setPressed(false);
				lowQualityBtn.setPressed(true);
			}
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onPopupShow();
			}
			
		}
		
	}
	/**
	 * Created once and reused; its width is taken from the quality button's measured width, and
	 * its height from a dimension resource.
	 */
	private void initQualityPopWindow() {
		if(qualityPopWindow == null){
			qualityPopWindowWidth =  qulitiyBtn.getMeasuredWidth();
			qualityPopWindowHeight =(int) context.getResources().getDimension(R.dimen.quality_box_height);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup qualityBox = (ViewGroup) inflater.inflate(R.layout.quality_popwindow,null);
			qualityPopWindow = new PopupWindow(qualityBox, qualityPopWindowWidth,qualityPopWindowHeight);
		    qualityPopWindow.setOutsideTouchable(true);
		    qualityPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		    // PopupWindow relies on a background drawable for outside-touch dismissal on older
		    // platform versions.
		    qualityPopWindow.setBackgroundDrawable(new BitmapDrawable());
		    qualityBox.setFocusableInTouchMode(true);
		    originQualityBtn = (Button) qualityBox.findViewById(R.id.originQuality);
		    originQualityBtn.setOnClickListener(this);
		    lowQualityBtn = (Button) qualityBox.findViewById(R.id.lowQuality);
		    lowQualityBtn.setOnClickListener(this);
		}
	}
	/**
	 * Dismisses only while the activity is alive and the pop-up exists and is showing.
	 */
	private void hideQualityBox()
	{
		if (getActivity() != null && !getActivity().isFinishing()){
			if (qualityPopWindow != null && qualityPopWindow.isShowing()) {
				qualityPopWindow.dismiss();
			}
		}
	}
	
	/**
	 * Used when the controls are hidden, so that neither pop-up outlives the bar.
	 */
	private void hideVisiblePopWindow()
	{
		if (getActivity() != null && !getActivity().isFinishing()){
			if (voiceControlBox != null && voiceControlBox.isShowing()) {
				voiceControlBox.dismiss();
			}

			hideQualityBox();
		}
	}
	
	/**
	 * False before the pop-up has been created.
	 */
	public boolean isQualityBoxVisible(){
		if(qualityPopWindow != null){
			return qualityPopWindow.isShowing();
		}
		return false;
	}
	
	/**
	 * Toggles the volume pop-up, telling the activity the new state through onVoiceSeekBarClick.
	 */
	private void trigerVoiceSeekBar(){
		initVoiceControlBox();
		
		if(voiceControlBox.isShowing()){
			voiceControlBox.dismiss();
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onVoiceSeekBarClick(false);
			}
		}else{
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onVoiceSeekBarClick(true);
			}
			// Resyncs the bar before showing it, because the volume may have changed elsewhere
			// while it was hidden.
			refreshVoiceSeekBarProgressByVolume();
			// The x offset centres the box over the button: a button 48 wide and a box 40 wide
			// give (48 - 40) / 2 = 4. The y offset places the box directly above the button.
			voiceControlBox.showAsDropDown(voiceBtn, (voiceBtn.getWidth() - voiceBoxWidth)/2, -voiceBtn.getHeight()-voiceBoxHeight);
			if(mVideoPlayerView != null) {
				mVideoPlayerView.onPopupShow();
			}
		}
	}
	
	public boolean isVoiceSeekBarVisible(){
		if(voiceControlBox != null){
			return voiceControlBox.isShowing();
		}
		return false;
	}
	
	/**
	 * Created once and reused; the bar's max equals the stream's maximum volume index, so each
	 * progress step is one volume step.
	 */
	private void initVoiceControlBox() {
		if(voiceControlBox == null){
			voiceBoxWidth = (int) context.getResources().getDimension(R.dimen.voice_seekbar_width);
			voiceBoxHeight = (int) context.getResources().getDimension(R.dimen.voice_seekbar_height);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup voiceBox = (ViewGroup) inflater.inflate(R.layout.voice_control_box,null);
			voiceControlBox = new PopupWindow(voiceBox,voiceBoxWidth,voiceBoxHeight);
		    voiceControlBox.setOutsideTouchable(true);
		    voiceControlBox.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		    voiceControlBox.setBackgroundDrawable(new BitmapDrawable());
		    voiceBox.setFocusableInTouchMode(true);
		    voiceSeekBar = (VerticalSeekBar) voiceBox.findViewById(R.id.voiceSeekBar);
		    voiceSeekBar.setMax(audioManage.getStreamMaxVolume( AudioManager.STREAM_MUSIC));
		    refreshVoiceSeekBarProgressByVolume();
		    voiceSeekBar.setOnSeekBarChangeListener(voiceSeekBarChangeListener);
		    voiceBox.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					switch(keyCode){
					case KeyEvent.KEYCODE_VOLUME_UP:
						// Volume keys step the STREAM_MUSIC volume here and the bar is resynced to
						// it. Back closes the box.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							audioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
						}
						// The volume changes only on key down, so one press moves it by one step,
						// while the bar and icon are refreshed for both down and up events.
						refreshVoiceSeekBarProgressByVolume();
						return true;
					case KeyEvent.KEYCODE_VOLUME_DOWN:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							audioManage.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
						}
						refreshVoiceSeekBarProgressByVolume();
						return true;
					case KeyEvent.KEYCODE_BACK:
						// Back closes the box through dismiss alone, without calling
						// onVoiceSeekBarClick.
						voiceControlBox.dismiss();
						return true;
					default:
						return false;
					}
				}
			});
		}
	}
	
	/**
	 * 根据当前音量，刷新音量条
	 */
	public void refreshVoiceSeekBarProgressByVolume(){
		// Needs the volume button. Before the volume pop-up exists, voiceSeekBar is null and only
		// the icon is updated.
		if(audioManage !=null && voiceBtn != null){
			int currentVolume = audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);
			String logMessage = "currentVolume: " + currentVolume;
			if(voiceSeekBar !=null){
				voiceSeekBar.setProgress(currentVolume);
			}
			// A volume of 0 switches the button to the mute image; any higher volume shows the
			// voice image.
			if(currentVolume <= 0){
				voiceBtn.setImageResource(R.drawable.btn_mute_selector);
			}else{
				voiceBtn.setImageResource(R.drawable.btn_voice_selector);
			}
		}
		
	}
	
    /**
     * Writes the same formatted time to both the small label and the large label.
     */
    public void updateCurrentTime(int position) {
        if (mCurrPostion != null && mBigCurrpostion != null) {
            String currTime = formatTime(position);
            mCurrPostion.setText(currTime);
            mBigCurrpostion.setText(currTime);
        }
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour up; negatives become 0. For example,
     * 3725 gives h=1, m=2, s=5, so "01:02:05", and 125 gives "02:05".
     */
    private String formatTime(int position) {
        if (position < 0) {
            position = 0;
        }

        int h = position / 3600;
        int m = position % 3600 / 60;
        int s = (position % 60);

        if (h != 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Calls setProgress only when the value changed; because currPositon starts at 0, a first call
     * with 0 does not touch the bar.
     */
    public void setVideoProgress(int process) {
        if (currPositon != process)
            videoSeekBar.setProgress(process);
        currPositon = process;
    }

    /**
     * Also hands the duration to the presenter's statistics, so it must not run before
     * onActivityCreated creates the presenter.
     */
    public void setVideoDuration(int duration) {
        if (videoSeekBar != null && videoDurationTV != null) {
            videoSeekBar.setMax(duration);
            videoDurationTV.setText(formatTime(duration));
            mVideoPlayerPresenter.setStatisticsDuration(duration);
        }
    }

    /**
     * 显示LoadingBox与预览背景图片
     */
    @Override
    public void showProgressView() {
        // Starts the rotation only when the box goes from GONE to VISIBLE, so repeated calls do
        // not restart the animation.
        mShowLoading = true;
        if (videoLoadingBox.getVisibility() == View.GONE) {
            videoLoadingBox.setVisibility(View.VISIBLE);
            mPrepareStatus.startAnimation(myAnimationRotate);
        }
    }

    public void hideProgressView() {
        mShowLoading = false;
        // The play button is resynced with the player only when the box was actually showing.
        if (videoLoadingBox.getVisibility() == View.VISIBLE) {
            videoLoadingBox.setVisibility(View.GONE);
            mPrepareStatus.clearAnimation();
            upDatePlayButtonState();
        }
    }

    @Override
    public void onPlayButtonStateChange(boolean isPlaying) {
        if (isPlaying) {
            playBtn.setImageResource(R.drawable.btn_play_selector);
        } else {
            playBtn.setImageResource(R.drawable.btn_pause_selector);
        }
    }

    // 设置播放控制条的事件是否可用

    public void setVideoPlayerPanelViewEnable(boolean isEnable) {
        // A NullPointerException from views that are not yet bound is caught and dropped.
        try {
            videoSeekBar.setEnabled(isEnable);
            playBtn.setEnabled(isEnable);
        }
        catch (NullPointerException e) {
            e.getMessage();
        }
    }

    // 进入全屏模式

    public void fullScreenMode(boolean flag) {
        // True shows the control bar. False hides it, closes both pop-ups and hides the large time
        // label; the activity learns of the change on the next refresh tick.
        mIsFullScreenMode = flag;
        if (!mIsFullScreenMode) {
            mController.setVisibility(View.GONE);
            hideVisiblePopWindow();
            mBigCurrpostion.setVisibility(View.GONE);
        } else {
            mController.setVisibility(View.VISIBLE);
        }
    }

    public void upDatePlayButtonState() {
        boolean isPlaying = mVideoPlayerPresenter.isPlaying();
        String tag = " DBG isPlaying:" + isPlaying;
        // Inverted on purpose, following the onPlayButtonStateChange convention: a playing player
        // gets the pause image.
        onPlayButtonStateChange(!isPlaying);
    }

    // 更新加载进度百分比
    public void updateLoadingPersent(String percent) {
        // Null or empty text hides the hint instead of showing a blank label.
        if(!TextUtils.isEmpty(percent)){
            mProgressHint.setText(percent);
            mProgressHint.setVisibility(View.VISIBLE);
        }else{
            mProgressHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateLoadingText(int stringId) {
        // An id of 0 hides the hint; any other id is shown as its string resource.
        if (stringId != 0) {
            mProgressHint.setText(getResources().getString(stringId));
            mProgressHint.setVisibility(View.VISIBLE);
        } else {
            mProgressHint.setVisibility(View.GONE);
        }
    }

    /**
     * Used while seeking, so the large label shows the target time before the seek is committed.
     */
    public void updateVideoCurrentTime(int position) {
        updateCurrentTime(position);
        showVideoCurrentTime(true);
    }

    public void showVideoCurrentTime(boolean isShow) {
        if (isShow) {
            mBigCurrpostion.setVisibility(View.VISIBLE);
        } else {
            mBigCurrpostion.setVisibility(View.GONE);
        }
    }
    
    
    protected VideoPlayQuality getCurrentQuality(){
    	return mVideoPlayerPresenter.getCurrentQuality();
    }
    
	@Override
	public void onError(int arg1) {
        // An arg1 of 0 or below gets a generic message. The network message is shown only for
        // online play when no network is available. A positive arg1 is shown as a string resource
        // id.
        if (arg1 <= 0) {
            NetworkChecker networkChecker =
                    new NetworkChecker(this.getContext());
            if (networkChecker.isNetworkAvailable() || !mIsOnlinePlay) {
                Toast.makeText(this.getContext(),
                        R.string.video_play_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.getContext(),
                        R.string.network_exception_message,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(this.getContext(), arg1, Toast.LENGTH_SHORT).show();
        }

        // After any error the loading box is hidden and the panel is reset as for a finished
        // playback, releasing the wake lock.
        hideProgressView();
        playComplete(true);
	}
	
    /**
     * Resets the panel to the not-playing state and stops the progress loop by removing pending
     * message 1. Setting lastSeekTarget to 0 makes the next drag start from the beginning.
     */
    final void playComplete(final boolean isCancelWake) {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onControlViewStateChanged(true);
        }
        if (mUIHandler != null) {
            mUIHandler.removeMessages(1); // 停止更新进度条
        }
        videoSeekBar.setProgress(0);

        onPlayButtonStateChange(true); // 更新播放按钮状态
        if (isCancelWake) {
            releaseWakeLock(); // 取消锁屏
        }
        
        mVideoPlayerPresenter.lastSeekTarget = 0;
    }
	
    public void showError(int msgId) {
        ToastUtils.showToast(msgId);
    }

    public void showSuccess(int msgId) {

        ToastUtils.showToast(msgId);
    }

	@Override
	public void onPrepared() {
		 // The player callbacks below only post numbered messages, so the views are changed when
		 // VideoPlayerHandler handles them.
		 mUIHandler.sendEmptyMessage(10);
		
	}

	@Override
	public void onCompletion(boolean isCancelWake) {
		// The wake-lock flag travels in the message bundle under KEY_RELEASE_WAKELOCK.
		Message msg = mUIHandler.obtainMessage();
        msg.what = 7;
        Bundle data = new Bundle();
        data.putBoolean(KEY_RELEASE_WAKELOCK, isCancelWake);
        msg.setData(data);
        mUIHandler.sendMessage(msg);
	}

	public void onInfo(int arg1, int arg2) {
		 	// Both info arguments are dropped; only message 11 is posted.
		 	mUIHandler.sendEmptyMessage(11);
	}

	@Override
	public void onStartForbid() {
		mUIHandler.sendEmptyMessage(12);
		
	}

	@Override
	public void onLoadingStart() {
		mUIHandler.sendEmptyMessage(4);
		
	}

	@Override
	public void onLoadingEnd() {
		mUIHandler.sendEmptyMessage(5);
		
	}

	@Override
	public void onLoadingStartWithText(String text) {
		// The text travels in the message bundle under LOADING_KEY.
		Message msg = new Message();
        msg.what = 13;
        Bundle data = new Bundle();
        data.putString(LOADING_KEY, text);
        msg.setData(data);
        mUIHandler.sendMessage(msg);
		
	}

	@Override
	public void onSeekComplete() {
		 // Posts message 1 immediately, the same code that refreshUIProgress schedules and
		 // playComplete removes.
		 mUIHandler.sendEmptyMessage(1);
	}

	@Override
	public void onErrorCompletion(int arg1) {
		 // The error code is carried in arg1 of message 8.
		 Message msg = new Message();
	        msg.what = 8;
	        msg.arg1 = arg1;
	        mUIHandler.sendMessage(msg);
	}

    /**
     * 开始滚动进度条，seek视频
     */
    public void beginSeekVideo() {
        // Seeds the working seek position from lastSeekTarget, which the refresh loop keeps at the
        // playing position, so a drag starts from where playback is.
        mVideoPlayerPresenter.bufferPercent = mVideoPlayerPresenter.lastSeekTarget;
    }

    /**
     * 滚动进度条之后 seek视频
     */
    public void seekVideo() {
        // Commits the working position: it becomes the new last target, the player seeks to it,
        // and the bar is moved to it.
        mVideoPlayerPresenter.lastSeekTarget = mVideoPlayerPresenter.bufferPercent;
        mVideoPlayerPresenter.seekTo(mVideoPlayerPresenter.lastSeekTarget);
        setVideoProgress(mVideoPlayerPresenter.lastSeekTarget);
    }

    /**
     * Moves the working position by 5 without seeking. Forward moves only while the result stays
     * below the duration, and back only while it stays at 0 or more: from 3, a back step stays at
     * 3, and with duration 100, a forward step from 96 stays at 96.
     */
    public void speedVideoTime(boolean forwadOrBack) {
        if (forwadOrBack) {
            if (mVideoPlayerPresenter.bufferPercent + VIDEO_STEP_VALUE < mVideoPlayerPresenter.getDuration()) {
                mVideoPlayerPresenter.bufferPercent += VIDEO_STEP_VALUE;
            }
        } else {
            if (mVideoPlayerPresenter.bufferPercent - VIDEO_STEP_VALUE >= 0) {
                mVideoPlayerPresenter.bufferPercent -= VIDEO_STEP_VALUE;
            }
        }

     // 先更新进度条
        mVideoPlayerPresenter.playPosition = mVideoPlayerPresenter.bufferPercent;
        // The presenter's playPosition follows the working position, and the labels show it until
        // seekVideo commits it.
        updateVideoCurrentTime(mVideoPlayerPresenter.bufferPercent);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    /**
     * 超过VIDEO_DURATION_UNLOGIN或者将要超过VIDEO_DURATION_UNLOGIN秒后
     * 需要暂停并弹出登陆界面
     */
	public void onJudgeWhetherNeedPauseToLogin(int duration, boolean isHorticalScroll) {
        // Pauses only when the user is not logged in, and either the duration reaches
        // VIDEO_DURATION_UNLOGIN or a horizontal scroll is reported.
        if (!AccountManager.getInstance().isLoggedIn() &&
                (duration >= VIDEO_DURATION_UNLOGIN || isHorticalScroll)) {
            pauseForLogin();
        }
    }
    
    /**
     * 暂停播放并弹出登陆框
     */
	public void pauseForLogin() {
		// Pauses playback, lets the screen dim and posts message 14 for the handler.
		mVideoPlayerPresenter.pause();
		releaseWakeLock();
		if (mUIHandler != null) {
            mUIHandler.sendEmptyMessage(14);
        }
	}
	
	@Override
	public void onJudgeWhetherNeedToLogin(int currentTime, boolean isScroll) {
		onJudgeWhetherNeedPauseToLogin(currentTime, isScroll);
		
	}
	
	/**
     * 监听 进度条变换 seek视频
     */
    private final OnSeekBarChangeListener videoSeekBarChangeListener = new OnSeekBarChangeListener() {

        // A drag starts from the position kept in lastSeekTarget.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            beginSeekVideo();
        }

        // The seek is committed only when the finger lifts, and each committed drag is recorded in
        // statistics.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekVideo();

            StatisticsReporter.getInstance().record(
                    "video_seek_step");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags move the working position and the labels; progress set by the
                // refresh loop arrives with fromUser false and is ignored.
                mVideoPlayerPresenter.bufferPercent = progress;
                updateVideoCurrentTime(progress);
                showVideoCurrentTime(true);
            }
        }
    };
    
    /**
     * User drags on the vertical bar set the STREAM_MUSIC volume directly, with flags 0, and
     * switch the icon between mute and voice.
     */
    private final VerticalSeekBar.OnSeekBarChangeListener voiceSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				String logMessage = "Audio progress:"+progress;
				if(progress <= 0 ){
					voiceBtn.setImageResource(R.drawable.btn_mute_selector);
				}else{
					voiceBtn.setImageResource(R.drawable.btn_voice_selector);
				}
			}
		}
	};

    public void initPlayer() {
        // Starts loading the video information through the presenter.
        mVideoPlayerPresenter.loadVideoInfo();
    }

    public void onFlingToLeft() {
        // Flings and scrolls only pick the statistics key, then commit whatever working position
        // earlier steps, such as speedVideoTime, have set.
        mVideoPlayerPresenter.seekStatsKey = "fling_video_seek_step";
        seekVideo();
    }

    public void onFlingToRight() {
        mVideoPlayerPresenter.seekStatsKey = "fling_video_seek_step";
        seekVideo();
    }

    public void onHorizontalScrollComplete() {
        mVideoPlayerPresenter.seekStatsKey = "slide_video_seek_step";
        seekVideo();
    }

    @Override
    public boolean checkPageHasExit() {
        // True once the fragment is detached or the activity is finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public boolean checkPageAvailable() {
        // Requires a live activity and that the fragment is still added.
        return !checkPageHasExit() && isAdded();
    }

    public void stopPlayForDlna() {
        // Releases the wake lock before stopping the local player.
        releaseWakeLock(); // 取消锁屏
        mVideoPlayerPresenter.stop();
    }

    public int getDuration() {
        return mVideoPlayerPresenter.getDuration();
    }
    
    public String getMediaIdForFeedback() {
        // Falls back to an empty string when no video view is bound.
        if (getBVideoView() != null) {
            return getBVideoView().GetMediaId();
        } else {
            return "";
        }
    }

    @Override
    public void onUpdateIsOnlinePlay(boolean isOnionPlay) {
        mIsOnlinePlay = isOnionPlay;
    }
    
    @Override
    public void onUpdateQuality(VideoPlayQuality quality){
        // Null hides and disables the button. A known quality shows its label, and the button is
        // enabled with the lighter text colour only for online play.
        if (qulitiyBtn != null) {
            if (quality == null) {
                qulitiyBtn.setText(R.string.origin_quality);
                qulitiyBtn.setVisibility(View.GONE);
                qulitiyBtn.setClickable(false);
                qulitiyBtn.setTextColor(Color.parseColor("#4e4e4e"));
                qulitiyBtn.setEnabled(false);
            } else {
                qulitiyBtn.setVisibility(View.VISIBLE);
                switch (quality) {
                    case ORIGINAL:
                        qulitiyBtn.setText(R.string.origin_quality);
                        break;
                    case SMOOTH:
                        qulitiyBtn.setText(R.string.low_quality);
                    default:
                        break;
                }
                if (mIsOnlinePlay) {
                    //如果是联网播放
                    qulitiyBtn.setClickable(true);
                    qulitiyBtn.setTextColor(Color.parseColor("#B5B5B5"));
                    qulitiyBtn.setEnabled(true);
                } else {
                    qulitiyBtn.setClickable(false);
                    qulitiyBtn.setTextColor(Color.parseColor("#4e4e4e"));
                    qulitiyBtn.setEnabled(false);
                }
            }
        }
    }
}
