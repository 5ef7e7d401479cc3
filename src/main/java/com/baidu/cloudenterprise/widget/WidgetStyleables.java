/*
 * Holds an array of attribute ids for each custom view, plus a matching set of index constants.
 * Each constant gives the position of one attribute in the array named by its prefix. In every
 * array the ids ascend, and the constants follow the attribute names in alphabetical order. Arrays
 * and constants must change together: inserting or reordering an array entry without renumbering
 * the constants makes each constant read a different attribute.
 */
package com.baidu.cloudenterprise.widget;

/**
 * Styleable attribute ids of the widget package's custom views.
 */
public final class WidgetStyleables {
    /**
     * Three entries, so the PagerIndexView indexes run 0 to 2; PagerIndexView_indexSelected is 2
     * and picks the third id.
     */
    public static final int[] PagerIndexView = { 0x7f030025, 0x7f030026, 0x7f030027 };
    public static final int PagerIndexView_indexMargin = 0;
    public static final int PagerIndexView_indexNormal = 1;
    public static final int PagerIndexView_indexSelected = 2;
    /**
     * Eight entries matched by indexes 0 to 7. The five indicator_ attributes take 0 to 4 and the
     * three tab_ attributes take 5 to 7.
     */
    public static final int[] PagerTabStrip = { 0x7f030029, 0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f03005a, 0x7f03005b, 0x7f03005c };
    public static final int PagerTabStrip_indicator_bottom_padding = 0;
    public static final int PagerTabStrip_indicator_color = 1;
    public static final int PagerTabStrip_indicator_corner = 2;
    public static final int PagerTabStrip_indicator_height = 3;
    public static final int PagerTabStrip_indicator_width_padding = 4;
    public static final int PagerTabStrip_tab_divider = 5;
    public static final int PagerTabStrip_tab_padding = 6;
    public static final int PagerTabStrip_tab_textAppearance = 7;
    /**
     * Twenty entries matched by indexes 0 to 19, one constant per slot, in the same order as the
     * array.
     */
    public static final int[] CommonSettingsItemView = { 0x7f03000b, 0x7f03001a, 0x7f030030, 0x7f030031, 0x7f030032, 0x7f030033, 0x7f030034, 0x7f030035, 0x7f030036, 0x7f030037, 0x7f030038, 0x7f030039, 0x7f03003a, 0x7f03003b, 0x7f03003c, 0x7f030043, 0x7f030046, 0x7f030052, 0x7f030053, 0x7f03005d };
    public static final int CommonSettingsItemView_canbe_anonymous = 0;
    public static final int CommonSettingsItemView_entry_class = 1;
    public static final int CommonSettingsItemView_item_icon = 2;
    public static final int CommonSettingsItemView_item_info = 3;
    public static final int CommonSettingsItemView_item_status_icon = 4;
    public static final int CommonSettingsItemView_item_status_icon_anim = 5;
    public static final int CommonSettingsItemView_item_status_text = 6;
    public static final int CommonSettingsItemView_item_status_text_style = 7;
    public static final int CommonSettingsItemView_item_title = 8;
    public static final int CommonSettingsItemView_key_checkbox = 9;
    public static final int CommonSettingsItemView_key_checkbox_default_value = 10;
    public static final int CommonSettingsItemView_key_checkbox_statistics = 11;
    public static final int CommonSettingsItemView_key_click_mtj_statistics = 12;
    public static final int CommonSettingsItemView_key_click_statistics = 13;
    public static final int CommonSettingsItemView_key_tag_new = 14;
    public static final int CommonSettingsItemView_min_height = 15;
    public static final int CommonSettingsItemView_outer_click_event = 16;
    public static final int CommonSettingsItemView_show_checkbox = 17;
    public static final int CommonSettingsItemView_show_guide_arrow = 18;
    public static final int CommonSettingsItemView_tag_new_icon = 19;
    /**
     * The first slot holds the platform orientation attribute, so RecyclerView_android_orientation
     * is 0 and the app's own attributes follow at 1 to 4.
     */
    public static final int[] RecyclerView = new int[] {android.R.attr.orientation, 0x7f03003d, 0x7f03004d, 0x7f030055, 0x7f030056};
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 2;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 4;
    /**
     * Two entries: columnWidth at 0 and sideWidth at 1.
     */
    public static final int[] TimelineImagesLayout = new int[] {0x7f030014, 0x7f030054};
    public static final int TimelineImagesLayout_columnWidth = 0;
    public static final int TimelineImagesLayout_sideWidth = 1;
    /**
     * As in RecyclerView, slot 0 holds a platform attribute, here background, and the five
     * centerDrawable attributes follow at 1 to 5.
     */
    public static final int[] WheelView = new int[] {android.R.attr.background, 0x7f03000d, 0x7f03000e, 0x7f03000f, 0x7f030010, 0x7f030011};
    public static final int WheelView_android_background = 0;
    public static final int WheelView_centerDrawable = 1;
    public static final int WheelView_centerDrawable_paddingBottom = 2;
    public static final int WheelView_centerDrawable_paddingLeft = 3;
    public static final int WheelView_centerDrawable_paddingRight = 4;
    public static final int WheelView_centerDrawable_paddingTop = 5;
}
