/*
 * Full-screen image pager driven by an ImagePreviewParams intent extra, with a title bar and an
 * optional footer toolbar fragment. initView finds views, adds the footer, wires listeners and
 * reads the params. A PreviewPositionTask then runs while a loading view spins, and init, given
 * the start index, sets the adapter over the loader's bean list. Each page change updates the
 * title and footer bean, asks the loader to extend the list around that page and resets
 * neighbouring zoom. Background loads report through onLoadSuccess, which moves the update to the
 * UI thread.
 */
package com.baidu.cloudenterprise.preview.image;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseActivity;
import com.baidu.cloudenterprise.kernel.net.AsyncJob;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.RotateImageView;
import com.baidu.cloudenterprise.widget.ZoomImageView;

import java.util.List;

public class ImagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener,
        ImagePagerAdapter.OnImageLoadListener {
    protected ViewPager mViewPager;
    protected RelativeLayout mTitleLayout;
    protected RotateImageView mRotateImage;
    protected ImageView mErrorImage;
    protected FrameLayout mBottomBarLayout;
    protected View mLoadingView;

    private ImagePagerAdapter mAdapter;
    protected boolean mShowLoading = true;
    protected boolean mShowBottomBar = false;
    protected boolean mCache = false;
    protected int mType = FILE_IMAGE;

    protected ImagePreviewBean mCurrentBean;
    private TextView mTileView;
    private ImageFooterToolsBarFragment mBottomToolBarFragment;

    protected int mCurrentOffset = -1;

    private static final String TAG = "ImagePagerActivity";

    public static final String EXTRA_LOADER_PARAMS = "loader_params";
    /**
     * Preview type values carried in ImagePreviewParams.type. They pick the loader, the footer
     * visibility and caching.
     */
    public static final int FILE_IMAGE = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int TASK_IMAGE = 3;
    protected ImagePreviewLoaderBase mImagePreviewBeanLoader;

    private AsyncJob<Void, Void, Integer> mLoaderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTranslucentStatusBar() {
        // nothing to do
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mTitleLayout = (RelativeLayout)findViewById(R.id.imagepage_title_layout);
        mTileView = (TextView)findViewById(R.id.imagepage_title);
        mBottomBarLayout = (FrameLayout)findViewById(R.id.frame_footer_operation_bar);
        mLoadingView = findViewById(R.id.loading_image);
        mRotateImage = (RotateImageView)findViewById(R.id.rotate_image);
        mErrorImage = (ImageView)findViewById(R.id.error_image);
        initFooterFragment();
        initListener();
        // Kept last because it starts the loading view, which needs the views found above. It can
        // also finish the activity.
        initParams();
    }

    /**
     * FILE_IMAGE and SHARE_IMAGE show the footer and cache images; TASK_IMAGE turns both off. Any
     * other type keeps the current values.
     */
    protected void initParams(ImagePreviewParams params) {
        mType = params.type;
        switch (mType) {
            case FILE_IMAGE :
            case SHARE_IMAGE :
                mShowBottomBar = true;
                mCache = true;
                break;
            case TASK_IMAGE :
                mShowBottomBar = false;
                mCache = false;
                break;
        }
    }

    protected void initParams() {
        ImagePreviewParams params = getIntent().getParcelableExtra(EXTRA_LOADER_PARAMS);
        // Without the extra there is nothing to show, so the activity closes before any loader
        // task is created.
        if (params == null) {
            finish();
            return;
        }
        // The loader task starts before the flags below are set; both steps give mShowBottomBar
        // the same value for a given type.
        initPreviewBeanLoader(params);
        initParams(params);
    }

    /**
     * Restores the zoom of the pages either side of the current one, found by an Integer tag equal
     * to their index. Pages without a view yet are skipped.
     */
    private void resetNeighbor() {
        View view = mViewPager.findViewWithTag(mViewPager.getCurrentItem() - 1);
        View view2 = mViewPager.findViewWithTag(mViewPager.getCurrentItem() + 1);
        if (null != view) {
            ZoomImageView imageView = (ZoomImageView)view.findViewById(R.id.image);
            imageView.resetImageView();
        }
        if (null != view2) {
            ZoomImageView imageView2 = (ZoomImageView)view2.findViewById(R.id.image);
            imageView2.resetImageView();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the position task and the loader before teardown. For the cursor loader, cancel
        // also closes its cursor, so later loads add nothing.
        if (mLoaderTask != null) {
            mLoaderTask.cancel(false);
        }
        if (mImagePreviewBeanLoader != null) {
            mImagePreviewBeanLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /**
         * 屏幕旋转之前将当前图片恢复至原尺寸,避免显示错误
         */
        resetCurrentImageView();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 只是把当前的图恢复原位
     */
    public void resetCurrentImageView() {
        // A page that has no view at this index returns null and is left alone.
        View view = mViewPager.findViewWithTag(Integer.valueOf(mViewPager.getCurrentItem()));
        if (null != view) {
            ZoomImageView imageView = (ZoomImageView)view.findViewById(R.id.image);
            imageView.resetImageView();
        }
    }

    /**
     * The delete-result listener is set before the transaction is committed. commit is
     * asynchronous, so the fragment is attached later, not on return.
     */
    protected void initFooterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mBottomToolBarFragment = ImageFooterToolsBarFragment.newInstance();
        DeleteResultListener listener = new DeleteResultListener(this);
        mBottomToolBarFragment.setImagePagerBottomBarListener(listener);
        transaction.add(R.id.frame_footer_operation_bar, mBottomToolBarFragment);
        transaction.commit();
    }

    /**
     * Calls computeInitialPosition, which loads on the calling thread. The result is -1 when there
     * is no loader or no rows.
     */
    protected int initPosition() {
        int currentPosition = -1;
        if (mImagePreviewBeanLoader != null) {
            currentPosition = mImagePreviewBeanLoader.computeInitialPosition();
            String message = "currentPosition = " + currentPosition;
        }
        return currentPosition;
    }

    /**
     * Returns null for null params or an unknown type, and whatever the factory gives otherwise;
     * for FILE_IMAGE that is null when the query fails.
     */
    protected ImagePreviewLoaderBase createPreviewBeanLoader(ImagePreviewParams params) {
        ImagePreviewLoaderBase previewLoader = null;
        if (params != null) {
            switch (params.type) {
                case FILE_IMAGE:
                    previewLoader = CursorImagePreviewLoader.createFromParams(params);
                    break;
                case SHARE_IMAGE:
                    previewLoader = ShareImagePreviewLoader.createFromShareParams(params);
                    break;
                case TASK_IMAGE:
                    previewLoader = new LocalCursorImagePreviewLoader(params);
                    break;
            }
        }
        return previewLoader;
    }

    private boolean showLoading() {
        return true;
    }

    /**
     * Shows either the pager or the spinning loading view, never both.
     */
    private void showLoadingView(boolean isShow) {
        if (isShow) {
            mLoadingView.setVisibility(View.VISIBLE);
            mRotateImage.startRotate();
            mViewPager.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mRotateImage.stopRotate();
        }
    }

    private void initPreviewBeanLoader(ImagePreviewParams params) {
        if (showLoading()) {
            showLoadingView(true);
        }
        mShowBottomBar = (params.type == FILE_IMAGE || params.type == SHARE_IMAGE) ? true : false;
        mLoaderTask = new PreviewPositionTask(this, params);
        mLoaderTask.execute();
    }

    /**
     * A negative start index means nothing to show, so the activity closes. Otherwise the pager
     * jumps to the index and that bean becomes current and goes to the footer. With an empty list
     * mCurrentBean stays null, so the activity closes after the footer is given null.
     */
    protected void init(Context context, int currentItem) {
        if (currentItem < 0) {
            finish();
            return;
        }
        mAdapter = initAdapter();

        if (mViewPager != null) {
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currentItem);
        }

        if (mAdapter != null) {
            if (CollectionUtil.isNotEmpty(mAdapter.getItemList())) {
                mCurrentBean = (ImagePreviewBean)mAdapter.getItemList().get(currentItem);
            }
        }
        updateCurrentFile();
        if (mCurrentBean == null) {
            finish();
        } else {
            mTileView.setText(mCurrentBean.getFileName());
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter from the loader's getBeans list and the cache flag chosen by type.
     */
    protected ImagePagerAdapter initAdapter() {
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, mImagePreviewBeanLoader.getBeans(),
                mCache);
        return adapter;
    }

    /**
     * Takes the bean at currentItem as current and shows its file name. With an empty list, the
     * previous bean and title are kept.
     */
    private void initPageTitle(int currentItem) {
        ImagePagerAdapter adapter = (ImagePagerAdapter)mViewPager.getAdapter();
        if (adapter.getItemList() != null && adapter.getItemList().size() > 0) {
            mCurrentBean = (ImagePreviewBean)adapter.getItemList().get(currentItem);
        }
        if (mTileView != null && mCurrentBean != null) {
            mTileView.setText(mCurrentBean.getFileName());
        }
    }

    protected void updateCurrentFile() {
        mBottomToolBarFragment.setCurrentBean(mCurrentBean);
    }

    private void initListener() {
        mViewPager.addOnPageChangeListener(this);
        findViewById(R.id.image_title_arrow).setOnClickListener(new BackClickListener(this));
        mLoadingView.setOnClickListener(new TitleToggleListener(this));
    }

    /**
     * Toggles the title and footer together, using the title's visibility as the state. The footer
     * only comes back for types that set mShowBottomBar.
     */
    protected void changeFloatView() {
        if (mTitleLayout.isShown()) {
            mBottomBarLayout.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
        } else {
            if (mShowBottomBar) {
                mBottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomBarLayout.setVisibility(View.GONE);
            }
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    final void titleBack(View view) {
        finish();
    }

    /**
     * Called after a delete: removes the bean at the current index and sets a fresh adapter
     * because the list changed. totalPager is the size before removal. With 3 beans, deleting
     * index 2 moves to index 1, and deleting index 1 stays at 1, which now holds the old third
     * bean. Index 0 with one bean, or an empty list, closes the activity. Title and footer are
     * refreshed here only at index 0 or when two beans drop to one.
     */
    protected void changeDelView() {
        if (mViewPager != null) {
            int position = mViewPager.getCurrentItem();
            int totalPager = 0;
            List<ImagePreviewBean> list = mImagePreviewBeanLoader.getBeans();
            if (list != null) {
                totalPager = list.size();
            }
            mImagePreviewBeanLoader.removeBean(position);
            mViewPager.setAdapter(new ImagePagerAdapter(this, mImagePreviewBeanLoader.getBeans(), mCache));
            String message = "totalPager::" + totalPager + ":currentIndex::" + position;
            if (totalPager > 0) {
                switch (position) {
                    case 0:
                        if (totalPager > 1) {
                            mViewPager.setCurrentItem(position);
                            initPageTitle(position);
                            updateCurrentFile();
                        } else {
                            finish();
                        }
                        break;
                    default:
                        if (position < totalPager - 1) {
                            mViewPager.setCurrentItem(position);
                        } else {
                            mViewPager.setCurrentItem(position - 1);
                            if (totalPager == 2) {
                                initPageTitle(position - 1);
                                updateCurrentFile();
                            }
                        }
                        break;
                }
            } else {
                finish();
            }
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Steps in order: record a view event for file or share types, update the title and footer
     * from the new bean, ask the loader to extend the list around this position, then reset the
     * neighbours' zoom.
     */
    @Override
    public void onPageSelected(int position) {
        if (mType == FILE_IMAGE) {
            StatisticsReporter.getInstance().record("cloud_file_view_image");
        } else if (mType == SHARE_IMAGE) {
            StatisticsReporter.getInstance().record("share_file_view_image");
        }
        // 初始化标题
        initPageTitle(position);
        updateCurrentFile();
        if (mImagePreviewBeanLoader != null) {
            mImagePreviewBeanLoader.loadAround(position, this);
        }
        resetNeighbor();
        String message = "onPageSelected position:" + position + " currentItem:" + mViewPager.getCurrentItem();
    }

    /**
     * Acts as the menu-key hook that toggles the bars. Returning false means no options menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        changeFloatView();
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Loader threads call this, so the pager update is posted to the UI thread. The offset is also
     * kept in mCurrentOffset.
     */
    @Override
    public void onLoadSuccess(int position, int offset, List<ImagePreviewBean> list) {
        mCurrentOffset = offset;
        runOnUiThread(new UpdatePagerRunnable(this, list, offset, position));
    }

    /**
     * Only the page in view hides the loading screen; neighbouring pages that finish first do not.
     */
    @Override
    public void onImageLoadComplete(int position) {
        if (position == mViewPager.getCurrentItem()) {
            showLoadingView(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the image view's id toggles the bars; other ids do nothing.
        switch (view.getId()) {
            case R.id.image:
                changeFloatView();
                break;
        }
    }
}
