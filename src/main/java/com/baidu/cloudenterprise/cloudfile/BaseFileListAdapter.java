/*
 * Base cursor adapter for the file list rows. newView inflates a row once and keeps its child
 * views in a FileItemHolder set as the view tag. bindView reuses that holder on each bind: it
 * follows the list's choice mode, sets the more button's visibility and tags the button with the
 * cursor position, then hands the row to the subclass's bindListView. The action listener and the
 * show-action flag are shared by all rows.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.widget.EllipsizeTextView;
import com.baidu.cloudenterprise.widget.pulldownlistview.CheckableItemLayout;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

import java.text.SimpleDateFormat;

public abstract class BaseFileListAdapter extends CursorAdapter {
    private static final String TAG = "BaseFileListAdapter";
    protected final LayoutInflater mInflater;

    protected final PullWidgetListView mListView;
    /**
     * This listener is attached only when a row is inflated, so setActionListener must be called
     * before rows are created. Rows that already exist keep the earlier listener.
     */
    protected View.OnClickListener mActionListener;
    /**
     * Two spaces separate date and time, using the device's default locale and time zone.
     */
    protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    protected boolean mShowAction;

    public BaseFileListAdapter(Context context, PullWidgetListView listview, boolean showAction) {
        // The adapter starts with no cursor and with auto-requery off, so callers must supply a
        // cursor later through the CursorAdapter swap or change methods.
        super(context, null, false);
        mListView = listview;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mShowAction = showAction;
    }

    public void setActionListener(View.OnClickListener listener) {
        mActionListener = listener;
    }

    @Override
    public boolean hasStableIds() {
        // 不使用稳定ID
        return false;
    }

    /**
     * 当数据和视图绑定的时候
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 获取当前ListView的ChoiceMode
        int mode = mListView.getChoiceMode();
        ((CheckableItemLayout) view).setChoiceMode(mode);
        // The view must come from newView, or this tag is not a FileItemHolder.
        FileItemHolder holder = (FileItemHolder) view.getTag();
        // The more button shows only outside multi-choice mode and only when actions are enabled.
        // It is set INVISIBLE rather than GONE so the row layout keeps its space.
        if (AbsListView.CHOICE_MODE_MULTIPLE != mode && mShowAction) {
            // 不是多选模式则显示更多按钮
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            // 多选模式或不显示操作时隐藏更多按钮
            holder.moreButton.setVisibility(View.INVISIBLE);
        }

        // Tagging the button with the row position lets a click handler map the button back to a
        // cursor row; reused views get it refreshed on every bind.
        holder.moreButton.setTag(cursor.getPosition());
        // Runs last, so the subclass sees a holder whose choice mode and button state are already
        // set.
        bindListView(context, holder, cursor);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup arg2) {
        View retView = mInflater.inflate(R.layout.file_list_item, arg2, false);
        FileItemHolder holder = new FileItemHolder();
        holder.checkableLayout = (CheckableItemLayout) retView.findViewById(R.id.checkable_layout);
        holder.nameText = (EllipsizeTextView) retView.findViewById(R.id.text1);
        holder.numberText = (TextView) retView.findViewById(R.id.filesize);
        holder.descText = (TextView) retView.findViewById(R.id.server_mtime);
        holder.icon = (ImageView) retView.findViewById(R.id.image1);
        holder.sizeText = (TextView) retView.findViewById(R.id.file_owner);
        holder.moreButton = (ImageButton) retView.findViewById(android.R.id.button1);
        holder.timeText = (TextView) retView.findViewById(R.id.file_abstract);
        holder.thumbnail = (ImageView) retView.findViewById(R.id.file_abstract_icon);
        holder.root = (View) retView.findViewById(R.id.file_abstract_layout);
        holder.moreButton.setOnClickListener(mActionListener);
        retView.setTag(holder);
        return retView;
    }

    protected  void setTitle(Cursor cursor, EllipsizeTextView nameText, String name) {
        nameText.setText(name);
    }

    /**
     * The display name is resolved from the path after any device prefix is stripped from it.
     */
    protected  String getName(String path, String displayName) {
        String name = CloudFilePathUtils.resolveDisplayName(CloudFilePathUtils.stripDevicePrefix(path, displayName), displayName);
        return name;
    }

    /**
     * 显示文件列表
     */
    protected abstract void bindListView(Context context, FileItemHolder holder, Cursor cursor);

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter returns the shared cursor moved to this position, so callers must read it
        // before the cursor moves again.
        return (Cursor) super.getItem(position);
    }

    @Override
    public Cursor getCursor() {
        return super.getCursor();
    }
}
