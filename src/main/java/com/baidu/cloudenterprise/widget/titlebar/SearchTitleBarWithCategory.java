/*
 * Replaces the common title bar's default views with a search bar. initDefaultView, without
 * calling the parent's version, inflates the view_stub_search_title stub and finds the search
 * container, left label area, search button, search box and category label. getRootView and
 * getNormalView return the inflated container and the search_title_bar view, so the parent's hooks
 * act on the search layout. The left label forwards back clicks to mClickListener, and searchMode
 * only drives the search button's text.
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
 * 带搜索栏的标题栏
 */
public class SearchTitleBarWithCategory extends CommonTitleBar {

    /** 带搜索栏的标题栏 */
    private ViewGroup searchTitleBarLayout;

    /** 搜索标题栏左边的标签按钮 */
    private LinearLayout leftLabelLayout;
    /** 搜索按钮 */
    private TextView searchButton;
    /** 搜索栏 */
    private AutoCompleteTextWithDeleteButton searchBox;
    /** 搜索文件分类标签 */
    private TextView categoryView;

    /** 默认情况下为搜索模式, 否则为取消模式 */
    private boolean searchMode = true;

    public SearchTitleBarWithCategory(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initDefaultView(View rootView) {
        // 初始化搜索标题栏
        ViewStub viewStub = (ViewStub)rootView.findViewById(R.id.view_stub_search_title);
        // Uses the layout set on the stub in XML; the stub leaves the hierarchy once inflated, so
        // this can run only once per root view.
        viewStub.inflate();
        searchTitleBarLayout =
                (ViewGroup)rootView.findViewById(R.id.search_title_bar_layout_view);

        // Assigns the inherited mRootViewCommon, which getNormalView returns.
        mRootViewCommon = (ViewGroup)rootView.findViewById(R.id.search_title_bar);
        leftLabelLayout =
                (LinearLayout)rootView.findViewById(R.id.title_left_label_layout);
        searchButton = (TextView)rootView.findViewById(R.id.search_button);
        searchBox = (AutoCompleteTextWithDeleteButton)rootView.findViewById(R.id.search_text);
        leftLabelLayout.setOnClickListener(new SearchBackClickListener(this));

        categoryView = (TextView)rootView.findViewById(R.id.search_category);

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
        searchTitleBarLayout = null;
        leftLabelLayout = null;
        searchButton = null;
        searchBox = null;
    }

    public LinearLayout getLeftLabelLayout() {
        return leftLabelLayout;
    }

    public TextView getCategoryView() {
        return categoryView;
    }

    public TextView getSearchButton() {
        return searchButton;
    }

    public AutoCompleteTextWithDeleteButton getSearchBox() {
        return searchBox;
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Sets the background on the search container first, and then through the parent's method
        // as well.
        searchTitleBarLayout.setBackgroundResource(resid);
        super.setBackgroundResource(resid);
    }

    /**
     * 设置文件分类
     */
    public void setCategoryText(int strResId) {
        categoryView.setText(strResId);
    }

    /**
     * 设置是否为搜索模式
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // In search mode the button reads cancel, otherwise search; for example,
        // setSearchMode(false) shows R.string.search. initDefaultView sets no text, so the
        // layout's label shows until this is called.
        searchButton.setText(this.searchMode ? R.string.cancel : R.string.search);
    }

    /**
     * 是否是搜索模式
     */
    public boolean isSearchMode() {
        return searchMode;
    }
}
