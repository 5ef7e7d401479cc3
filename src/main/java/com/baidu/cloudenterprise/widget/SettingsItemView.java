/*
 * A settings row view that inflates a shared item layout into itself and binds the base class view
 * fields, plus a "new" tip image. Both statistics hooks record the given name through
 * StatisticsReporter and skip null or empty names. The other public methods show or hide parts of
 * the bound layout.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;

public class SettingsItemView extends BaseSettingsItemView {
    private static final String TAG = "SettingsItemView";

    public SettingsItemView(Context context) {
        super(context);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bound in initView; showTip and hideTip depend on that having run.
     */
    protected ImageView mTip;

    @Override
    protected void netdiskStatisticsLogCountByMobileCount(String name) {
        if (!TextUtils.isEmpty(name)) {
            StatisticsReporter.getInstance().record(name);
        }
    }

    @Override
    protected void netdiskStatisticsLogForMutilFieldsUpdateCount(String name) {
        if (!TextUtils.isEmpty(name)) {
            StatisticsReporter.getInstance().record(name);
        }
    }

    @Override
    protected void initView(Context context) {
        // The layout is inflated with this view as parent, so its root becomes a child of this
        // view before the fields below are looked up.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.view_common_setting_item, this);

        this.mRootView = (RelativeLayout) findViewById(R.id.view_common_setting_item_root);
        mIcon = (ImageView) findViewById(R.id.item_icon);
        mTitle = (TextView) findViewById(R.id.item_title);
        mInfo = (TextView) findViewById(R.id.item_info);
        mGuideArrow = (ImageView) findViewById(R.id.item_guide_arrow);
        mStatusText = (TextView) findViewById(R.id.item_status_text);
        mStatusImage = (ImageView) findViewById(R.id.item_status_image);
        mCheckBox = (CheckBox) findViewById(R.id.item_check_box);
        mCheckBoxLoading = (ProgressBar) findViewById(R.id.item_check_box_loading);
        mTip = (ImageView) findViewById(R.id.new_tip);
    }

    /**
     * 设置信息文字
     * 
     * @param info
     *            信息文字
     */
    public void setTextInfo(String info) {
        // Setting the text also makes the info view visible, even if it was hidden.
        mInfo.setText(info);
        mInfo.setVisibility(VISIBLE);
    }

    public void showTip() {
        mTip.setVisibility(VISIBLE);
    }

    public void hideTip() {
        // GONE rather than INVISIBLE, so the hidden tip takes no space in the row.
        mTip.setVisibility(GONE);
    }
}
