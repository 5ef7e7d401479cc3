/*
 * Supplies rows for a dialog list from DialogListItem objects, inflating one layout per row and
 * reusing recycled rows. Each row gets a background from its position and the round-corner flags,
 * a checkbox checked only at the selected position and shown only for checkable items, and an
 * optional image. Every visual property is set on both branches, because a recycled row still
 * carries the previous item's state.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {

    private List<DialogListItem> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayout;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int mSelectedIndex = -1;

    private boolean mTopRoundCorner;
    private boolean mBottomRoundCorner;

    public CustomListAdapter(Context context, int resource, List<DialogListItem> items) {
        mContext = context;
        mLayout = resource;
        mItems = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置选中的Item
     *
     * @param position item的位置
     */
    public void setSelectedPosition(int position) {
        // Only stores the index; rows change on their next getView, which a caller triggers with
        // notifyDataSetChanged.
        mSelectedIndex = position;
    }

    public int getSelectedPosition() {
        return mSelectedIndex;
    }

    /**
     * 设置圆角
     *
     * @param topRoundCorner    是否顶部圆角
     * @param bottomRoundCorner 是否底部圆角
     */
    public void setRoundCorner(boolean topRoundCorner, boolean bottomRoundCorner) {
        this.mTopRoundCorner = topRoundCorner;
        this.mBottomRoundCorner = bottomRoundCorner;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, and getItem then returns null.
        return mItems != null && mItems.size() > 0 ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems != null && mItems.size() > 0 ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Reads the id straight from the item, so the list must be non-null for any position
        // queried.
        return mItems.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View listItem;
        if (convertview == null) {
            listItem = mInflater.inflate(mLayout, parent, false);
            // Keep the layout's own background so middle rows can get it back after reuse.
            listItem.setTag(listItem.getBackground());
        } else {
            listItem = convertview;
        }

        // Background choice: a lone row with both flags gets all corners rounded; otherwise the
        // first row gets top corners when mTopRoundCorner is set, the last row gets bottom corners
        // when mBottomRoundCorner is set, and other rows get back the background saved in the tag.
        // E.g. three rows with both flags give top, original, bottom; one row with only the bottom
        // flag gives bottom.
        int count = getCount();
        if (mTopRoundCorner && mBottomRoundCorner && count == 1) {
            listItem.setBackgroundResource(R.drawable.round_corner_list_item_background);
        } else if (position == 0 && mTopRoundCorner) {
            listItem.setBackgroundResource(R.drawable.top_round_corner_list_item_background);
        } else if (position == count - 1 && mBottomRoundCorner) {
            listItem.setBackgroundResource(R.drawable.bottom_round_corner_list_item_background);
        } else {
            listItem.setBackgroundDrawable((Drawable) listItem.getTag());
        }

        DialogListItem item = mItems.get(position);
        CheckBox checkBox = (CheckBox) listItem.findViewById(R.id.sort_checkbox);
        // The checked state is reset for every row, so after recycling only the row at
        // mSelectedIndex shows checked.
        if (position == mSelectedIndex) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        ((TextView) listItem.findViewById(R.id.list_text)).setText(item.getText());

        if (item.isCheckable()) {
            listItem.findViewById(R.id.sort_checkbox).setVisibility(View.VISIBLE);
        } else {
            listItem.findViewById(R.id.sort_checkbox).setVisibility(View.GONE);
        }

        // -1 means the item has no image
        if (item.getImageRes() != -1) {
            listItem.findViewById(R.id.list_image).setVisibility(View.VISIBLE);
            ((ImageView) listItem.findViewById(R.id.list_image)).setImageResource(item.getImageRes());
        } else {
            listItem.findViewById(R.id.list_image).setVisibility(View.GONE);
        }

        return listItem;
    }
}
