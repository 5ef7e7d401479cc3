package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * Stands in for an empty list: a spinner with a text while loading, or a picture with a text when
 * there is nothing to show or loading failed, plus an optional refresh button.
 */
public class EmptyView extends LinearLayout {

    private ProgressBar mLoadingView;
    private ImageView mImageView;
    private TextView mTextView;
    private TextView mDescView;
    private Button mRefreshButton;

    /**
     * Whether the no-data state shows the description line under its text.
     */
    private boolean mShowEmptyDesc = true;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.empty_view_layout, this, true);
        mLoadingView = (ProgressBar) findViewById(R.id.empty_view_loading);
        mImageView = (ImageView) findViewById(R.id.empty_view_image);
        mTextView = (TextView) findViewById(R.id.empty_view_text);
        mDescView = (TextView) findViewById(R.id.empty_view_desc);
        mRefreshButton = (Button) findViewById(R.id.empty_view_refresh);
    }

    /**
     * Shows the spinner with the given text.
     */
    public void setLoading(int textResId) {
        mLoadingView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        mDescView.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.GONE);
        mTextView.setText(textResId);
    }

    /**
     * Shows the picture with the given text; the refresh button stays hidden until
     * setRefreshVisibility shows it.
     */
    public void setLoadNoData(int textResId, int imageResId) {
        showResult(textResId, imageResId);
        mDescView.setVisibility(mShowEmptyDesc ? View.VISIBLE : View.GONE);
        mRefreshButton.setVisibility(View.GONE);
    }

    /**
     * Shows the picture with the given text and the refresh button.
     */
    public void setLoadError(int textResId, int imageResId) {
        showResult(textResId, imageResId);
        mDescView.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);
    }

    private void showResult(int textResId, int imageResId) {
        mLoadingView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageResource(imageResId);
        mTextView.setText(textResId);
    }

    public void setEmptyText(int textResId) {
        mTextView.setText(textResId);
    }

    /**
     * Takes effect at the next setLoadNoData.
     */
    public void setShowEmptyDesc(boolean show) {
        mShowEmptyDesc = show;
    }

    public void setRefreshListener(View.OnClickListener listener) {
        mRefreshButton.setOnClickListener(listener);
    }

    public void setRefreshVisibility(int visibility) {
        mRefreshButton.setVisibility(visibility);
    }
}
