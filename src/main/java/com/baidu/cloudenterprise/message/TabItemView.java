/*
 * Tab view for the message center: a title plus a new-message badge image that the activity shows
 * or hides for each tab.
 */
package com.baidu.cloudenterprise.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * 消息中心的选项卡视图
 */
public class TabItemView extends RelativeLayout {
	private TextView mTitleView;
	private ImageView mIconView;
	
	public TabItemView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// the lookups below can find them.
		layoutInflater.inflate(R.layout.tab_item_layout, this, true);
		this.mTitleView = (TextView) findViewById(R.id.tab_title);
		this.mIconView = (ImageView) findViewById(R.id.tap_new_tip);
	}
	
	public TextView getTitleView() {
		return mTitleView;
	}
	
	public void setTitle(int stringResId) {
		this.mTitleView.setText(stringResId);
	}
	
	public void showMessageTag() {
		this.mIconView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden badge takes no space in the layout.
	 */
	public void hideMessageTag() {
		this.mIconView.setVisibility(View.GONE);
	}
}
