/*
 * Plugin management screen: it hosts the plugin download fragment in its container and gives the
 * introduction text its own scrolling. It also wires the title bar back button to finish the
 * activity and shows a preview image scaled to the screen width.
 */
package com.baidu.cloudenterprise.preview.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.widget.titlebar.CommonTitleBar;
import com.baidu.cloudenterprise.widget.titlebar.ICommonTitleBarClickListener;

/**
 * 插件视频管理Activity页
 */
public class VideoPluginActivity extends BaseActivity implements ICommonTitleBarClickListener {

    private static final String TAG = "VideoWidgetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_plugin;
    }

    @Override
    protected void initView() {

        mTitleBar = new CommonTitleBar(this, getWindow().getDecorView());

        mTitleBar.setBackLayoutVisible(true);

        VideoPluginDownLoadFragment mVideoWidgetFragment = new VideoPluginDownLoadFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fTransaction = fragmentManager
                .beginTransaction();

        // After the activity is recreated, the fragment manager restores the previous fragment, so
        // a new one is added only when the container is empty. This avoids two stacked download
        // fragments.
        if (fragmentManager.findFragmentById(R.id.video_widget_down_load_framelayout) == null) {
            fTransaction.add(R.id.video_widget_down_load_framelayout, mVideoWidgetFragment);
        }

        fTransaction.commit();

        TextView mIntroductionTextview = ((TextView) findViewById(R.id.video_widget_introduce_textview));

        // A scrolling movement method lets the introduction text scroll inside its own view.
        mIntroductionTextview.setMovementMethod(ScrollingMovementMethod.getInstance());

        mTitleBar.setTopTitleBarClickListener(this);

        mTitleBar.setCenterLabel(R.string.video_widget_name);
        ImageView iv = (ImageView) findViewById(R.id.video_plugin_view_show);
        // The scaled bitmap replaces whatever the layout gave the image view.
        Bitmap backgroundImage = scaleImage();
        iv.setImageBitmap(backgroundImage);
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    /**
     * The right title bar button has no action here.
     */
    @Override
    public void onRightButtonClicked() {
    }
    
    /**
     * 将预览图按屏幕宽度等比缩放
     */
    private Bitmap scaleImage() {
        Bitmap bgImage;
        bgImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.view_video_icon);
        int width = bgImage.getWidth();
        int height = bgImage.getHeight();
        int scale = DisplayUtil.getScreenWidth();
        // The float cast avoids integer division: a 1080-pixel screen and a 720-pixel image give
        // 1.5, not 1.
        float scaleWidth = (float)scale/width;
        Matrix matrix = new Matrix();
        // The same factor is used on both axes to keep the aspect ratio: 540x300 on a 1080-pixel
        // screen becomes 1080x600.
        matrix.postScale(scaleWidth, scaleWidth);
        bgImage = Bitmap.createBitmap(bgImage, 0, 0, width,
                height, matrix, true);
        return bgImage;
    }
}
