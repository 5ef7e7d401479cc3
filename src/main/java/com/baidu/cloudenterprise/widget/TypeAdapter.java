/*
 * Adapter that shows TypeItem rows in popup lists, each with a name and optionally an icon, styled
 * by the window type passed in. It registers itself as the update listener on every item, and
 * onUpdateItem calls notifyDataSetChanged. The sort window type also uses the position set by
 * setSelected to colour the selected row.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter implements TypeItem$OnItemUpdateListener {
    private static final String TAG = "TypeAdapter";

    private Context mContext;
    private ArrayList<TypeItem> mItems;
    /**
     * -1 means fall back to the list_type_item layout.
     */
    private int mItemLayout = -1;

    public static final int POPUP_WINDOW_UPLOAD = 4;
    public static final int POPUP_WINDOW_VIDEO_PLAYER = 4;
    public static final int POPUP_WINDOW_OBTAIN_RESOURCE = 7;
    public static final int POPUP_WINDOW_SHARE = 3;
    public static final int POPUP_WINDOW_SORT = 6;
    /**
     * Chooses how getView styles rows; compared with the POPUP_WINDOW_* constants.
     */
    private int mWindowType = -1;

    /**
     * Row drawn in blue in sort windows; -1 means no row is selected.
     */
    private int mSelectedPostion = -1;

    private final LayoutInflater mInflater;

    public TypeAdapter(Context context, ArrayList<TypeItem> items, int itemLayout, int windowType) {
        mContext = context;
        mItems = items;
        mItemLayout = itemLayout;
        mWindowType = windowType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setUpdateListener();
    }

    /**
     * A null or empty list is ignored and the current items are kept. The listener is registered
     * again either way.
     */
    public void updateItems(ArrayList<TypeItem> items) {
        if (items != null && items.size() > 0) {
            mItems = items;
        }
        setUpdateListener();
    }

    private void setUpdateListener() {
        if (CollectionUtil.isNotEmpty(mItems)) {
            for (TypeItem item : mItems) {
                item.setUpdateListener(this);
            }
        }
    }

    public void setSelected(int position) {
        mSelectedPostion = position;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given, and caches the name and image views in a
     * ViewHolder stored as the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        if (convertView == null) {
            if (mItemLayout != -1) {
                view = mInflater.inflate(mItemLayout, parent, false);
            } else {
                view = mInflater.inflate(R.layout.list_type_item, parent, false);
            }

            holder = new ViewHolder(this);
            holder.name = (TextView) view.findViewById(R.id.type_name);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(mItems.get(position).name);
        // The row view takes the item's viewId, so click handling can tell rows apart by id.
        view.setId(mItems.get(position).viewId);
        if (mWindowType == POPUP_WINDOW_SHARE || mWindowType == POPUP_WINDOW_VIDEO_PLAYER) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(mItems.get(position).imageResId);
        } else if (mWindowType == POPUP_WINDOW_SORT) {
            if (position == mSelectedPostion) {
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            } else {
                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return view;
    }

    public void onUpdateItem() {
        notifyDataSetChanged();
    }
}
