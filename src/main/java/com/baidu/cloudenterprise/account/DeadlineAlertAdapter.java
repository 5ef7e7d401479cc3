/*
 * Fills a list from DeadlineAlertItem objects, inflating each row once and reusing it through a
 * view holder kept as the view's tag. The title comes from a string resource id on the item, while
 * the subtitle and content are set as given. A per-adapter flag decides whether the trailing arrow
 * image is hidden.
 */
package com.baidu.cloudenterprise.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

import java.util.List;

public class DeadlineAlertAdapter extends BaseAdapter {
    private static final String TAG = "DeadlineAlertAdapter";

    private Context mContext;

    private List<DeadlineAlertItem> mList;

    private LayoutInflater mInflater;

    /**
     * This is fixed at construction, so every row gets the same arrow visibility, and recycled
     * rows stay consistent even though visibility is never set back to visible.
     */
    private boolean mShowArrow;

    public DeadlineAlertAdapter(Context context, List<DeadlineAlertItem> list, boolean showArrow) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(mContext);
        this.mShowArrow = showArrow;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeadlineItemViewHolder holder = null;

        // A new row is inflated only when there is no view to recycle. A recycled view already
        // carries its holder as its tag.
        if (convertView == null) {
            holder = new DeadlineItemViewHolder();
            convertView = mInflater.inflate(R.layout.deadline_content_list_item_layout, parent,
                    false);

            holder.icon = (ImageView) convertView.findViewById(R.id.vs_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.vs_item);
            holder.subtitle = (TextView) convertView.findViewById(R.id.first_item_content_text);
            holder.content = (TextView) convertView.findViewById(R.id.second_item_content_text);
            holder.badge = (ImageView) convertView.findViewById(R.id.item_arrow);

            convertView.setTag(holder);
        } else {
            holder = (DeadlineItemViewHolder) convertView.getTag();
        }

        DeadlineAlertItem item = mList.get(position);

        // A null item skips binding, so a recycled view keeps showing the previous row's content.
        if (item != null) {
            holder.icon.setImageResource(item.getIconRes());
            holder.title.setText(mContext.getResources().getString(item.getTitleRes()));
            holder.subtitle.setText(item.getSubtitle());
            holder.content.setText(item.getContent());
            if (!mShowArrow) {
                holder.badge.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
