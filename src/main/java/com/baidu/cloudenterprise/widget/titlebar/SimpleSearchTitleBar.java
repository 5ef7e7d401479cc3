/*
 * Works like the categorized search bar but inflates simple_search_title_bar_layout into the stub
 * and has no category label or search mode. initDefaultView replaces the parent's default views
 * without calling it. It finds the search container, left label, search button and search box, and
 * wires the left label to forward back clicks. getRootView and getNormalView expose the inflated
 * container and the search_title_bar view to the parent's hooks.
 */
package com.baidu.cloudenterprise.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.AutoCompleteTextWithDeleteButton;

/**
 * 简洁的标题栏
 */
public class SimpleSearchTitleBar extends CommonTitleBar {

    /** 带搜索栏的标题栏 */
    private ViewGroup searchTitleBarLayout;

    /**
     * 搜索标题栏左边的标签按钮
     */
    private LinearLayout leftLabelLayout;

    /** 搜索按钮 */
    private TextView searchButton;

    /** 搜索栏 */
    private AutoCompleteTextWithDeleteButton searchBox;

    public SimpleSearchTitleBar(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initDefaultView(View rootView) {
        // 初始化简洁的搜索标题栏
        ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.view_stub_search_title);
        // Overrides the stub's XML layout and must come before inflate, which reads it.
        viewStub.setLayoutResource(R.layout.simple_search_title_bar_layout);
        viewStub.inflate();
        searchTitleBarLayout =
                (ViewGroup)rootView.findViewById(R.id.search_title_bar_layout_view);

        // Inherited field; getNormalView returns it.
        mRootViewCommon = (ViewGroup)rootView.findViewById(R.id.search_title_bar);
        leftLabelLayout =
                (LinearLayout)rootView.findViewById(R.id.title_left_label_layout);
        searchButton = (TextView)rootView.findViewById(R.id.search_button);
        searchBox = (AutoCompleteTextWithDeleteButton)rootView.findViewById(R.id.search_text);
        leftLabelLayout.setOnClickListener(new SimpleSearchBackClickListener(this));
    }

    @Override
    protected ViewGroup getRootView() {
        return searchTitleBarLayout;
    }

    @Override
    protected View getNormalView() {
        return mRootViewCommon;
    }

    @Override
    protected void destroyDefaultView() {
        super.destroyDefaultView();
        // The getters return null after this.
        searchTitleBarLayout = null;
        leftLabelLayout = null;
        searchButton = null;
        searchBox = null;
    }

    public TextView getSearchButton() {
        return searchButton;
    }

    public AutoCompleteTextWithDeleteButton getSearchBox() {
        return searchBox;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The background goes on the search container and is also set through the parent.
        searchTitleBarLayout.setBackgroundResource(resid);
        super.setBackgroundResource(resid);
    }
}
