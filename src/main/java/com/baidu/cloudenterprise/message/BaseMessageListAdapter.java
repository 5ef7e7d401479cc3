/*
 * Fills a pull-down message list from a database cursor. newView inflates one row layout and
 * caches its child views in a ViewHolder tag, and bindView refills them from fixed cursor columns
 * each time a row is reused. Each row gets a rotating avatar background, either the user's initial
 * or an icon chosen by notice type, content text with an optional highlight, and a formatted time.
 * A set of message ids marked as deleting is kept, and any change to it triggers a list refresh.
 */
package com.baidu.cloudenterprise.message;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.CollectionUtil;
import com.baidu.cloudenterprise.widget.pulldownlistview.CheckableItemLayout;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 *  消息适配器基类：负责各种消息列表的显示
 *
 */
public class BaseMessageListAdapter extends CursorAdapter{
	
	/**
	 * Its choice mode is copied onto every row in bindView, so rows follow the list's selection
	 * mode.
	 */
	protected PullWidgetListView mListView;//展示消息的自定义listview
    protected LayoutInflater mInflater;
    /**
     * Formats milliseconds, so bindView converts the cursor's seconds before calling it.
     */
    protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");//时间格式化
    /**
     * Selects the fallback avatar icon in setAvatar: 2 gives the share icon and any other value
     * gives the system icon.
     */
    protected int mNoticeType;    
    /**
     * Filled by addDeletingMsgs; being a set, it ignores duplicate ids.
     */
    protected HashSet<String> mDeletingMsgs = new HashSet<String>();
     
    /**
     * Picked by cursor position, so neighbouring rows get different colours.
     */
    protected static final int[] AVATAR_BACKGROUND = {R.drawable.circle_blue, R.drawable.circle_red, 
    	R.drawable.circle_green, R.drawable.circle_purple};
    
    private static class ViewHolder{
    	CheckableItemLayout checkableLayout;
        RelativeLayout avatarLayout;
        ImageView avatarImage;
        TextView avatarText;
        TextView titleView;
        TextView contentView;
        TextView timeView;
    }
    
    /**
     * 构造函数
     * @param context 上下文
     * @param view ListView
     * @param type 通知类型
     */
    public BaseMessageListAdapter(Context context, PullWidgetListView view, int type){
    	// Starts with no cursor, so the list is empty until one is supplied. The true flag asks
    	// CursorAdapter to requery automatically.
    	super(context, null, true);
        mListView = view;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNoticeType = type;
    }
    
    /**
     * 添加正在删除项
     * @param msgIds 删除项（消息id）列表
     */
    public void addDeletingMsgs(List<String> msgIds){
    	// Records whether any id was new. A null or empty list, or one holding only ids already
    	// marked, causes no redraw.
    	boolean addDel = false;
    	if(CollectionUtil.isNotEmpty(msgIds)){
    		for(String msgId : msgIds){
    			if(!mDeletingMsgs.contains(msgId)){
    				mDeletingMsgs.add(msgId);
    				addDel = true;
				}
    		}
    	}   	
    	if(addDel)
    		notifyDataSetChanged();
    }
    /**
     * 清空正在删除项状态
     */
    public void clearDeleting(){
    	// Skips the redraw when nothing was marked.
    	if(CollectionUtil.isNotEmpty(mDeletingMsgs)){
        	mDeletingMsgs.clear();
        	notifyDataSetChanged();
    	}
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = mInflater.inflate(R.layout.message_list_item, parent, false);
        
        ViewHolder holder = new ViewHolder();
        holder.checkableLayout = (CheckableItemLayout) rootView.findViewById(R.id.checkable_layout);
        holder.avatarLayout = (RelativeLayout) rootView.findViewById(R.id.avatar_layout);
        holder.avatarImage = (ImageView) rootView.findViewById(R.id.avatar_image);
        holder.avatarText = (TextView) rootView.findViewById(R.id.avatar_text);
        holder.titleView = (TextView) rootView.findViewById(R.id.title_view);
        holder.contentView = (TextView) rootView.findViewById(R.id.content_view);
        holder.timeView = (TextView) rootView.findViewById(R.id.message_ctime);
        // The holder tag lets bindView reach the child views without calling findViewById again.
        rootView.setTag(holder);
        return rootView;
    }

 
    @Override
    public void bindView(View view, Context context, Cursor cursor){
    	int choicemode=mListView.getChoiceMode();
    	// The row's root view must be a CheckableItemLayout, or this cast throws.
    	CheckableItemLayout checkableLayout = (CheckableItemLayout)view;
    	checkableLayout.setChoiceMode(choicemode);
    	
        ViewHolder holder = (ViewHolder) view.getTag();
        // Reset on every bind so a recycled row starts from the default background.
        holder.checkableLayout.setBackgroundResource(R.drawable.list_item_white_gray_background);
       
        //获取消息项的相关内容
        String content = cursor.getString(4);//提示信息
        // Columns are read by fixed index, so the cursor must keep time at 2 and content at 4.
        // Highlight start and length must be at 5 and 6, and share name, id, file name and user at
        // 7 to 10.
        int contentHLStart = cursor.getInt(5);//高亮文字开始位置
        int contentHLLen = cursor.getInt(6);//高亮文字长度
        String shareName=cursor.getString(7);//分享名称 
        long shareFid=cursor.getLong(8);//分享id
        String shareFileName = cursor.getString(9);//分享文件名
		String shareUser = cursor.getString(10);//分享用户
		
		// 设置背景框颜色
		int bgIndex = cursor.getPosition() % AVATAR_BACKGROUND.length;
		// Example: the row at position 5 gets index 5 % 4 = 1, the red circle.
		holder.avatarLayout.setBackgroundResource(AVATAR_BACKGROUND[bgIndex]);

		// 设置背景框头像
		setAvatar(holder, shareUser);

		// 设置用户
		setTitle(holder.titleView, shareUser);

		// Plain text is used only when there is no share file name and the share name is empty or
		// the share id is 0. Otherwise part of the content is coloured.
		if(TextUtils.isEmpty(shareFileName)&&(TextUtils.isEmpty(shareName)||shareFid==0)){//无分享内容，不高亮
        	holder.contentView.setText(content);
        }else{
        	SpannableString ss = new SpannableString(content);
        	int color = ContextCompat.getColor(mContext, R.color.gray_sub);
        	// The span runs from contentHLStart up to contentHLStart + contentHLLen, exclusive.
        	// For example, start 3 and length 4 colour characters 3 to 6. The range must lie
        	// inside content or setSpan throws.
        	ss.setSpan(new ForegroundColorSpan(color),contentHLStart, contentHLStart+contentHLLen,
        			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	holder.contentView.setText(ss);
        } 	
  
        long ctimeLong =cursor.getLong(2);
        if (ctimeLong > 0) {
        	// The cursor time is in seconds, and multiplying by 1000 gives the milliseconds Date
        	// expects; for example, 1500 becomes 1500000.
        	holder.timeView.setText(mDateFormat.format(new Date(ctimeLong * 1000)));           	
        } else {
        	// Clears text left from a recycled row when the time is missing or not positive.
        	holder.timeView.setText((String) null);
        }
    }
    
    /**
     * setAvatar：设置头像
     * 
     * @param holder
     * @param userName
     */
	private void setAvatar(ViewHolder holder, String userName) {
		// With no user name, an icon chosen by notice type is shown instead of a letter.
		if (TextUtils.isEmpty(userName)) {
			holder.avatarImage.setVisibility(View.VISIBLE);
			holder.avatarText.setVisibility(View.GONE);

			switch (mNoticeType) {
			case 1:
				holder.avatarImage
						.setImageResource(R.drawable.avatar_system_msg);
				break;
			case 2:
				holder.avatarImage.setImageResource(R.drawable.avatar_share_msg);
				break;
			default:
				holder.avatarImage
						.setImageResource(R.drawable.avatar_system_msg);
				break;
			}
		} else {
			holder.avatarImage.setVisibility(View.GONE);
			holder.avatarText.setVisibility(View.VISIBLE);
			// A non-empty name shows its first character as the avatar letter.
			String initialName = userName.substring(0, 1);
			holder.avatarText.setText(initialName);
		}
	}
	
	/**
	 * setTitle:设置用户名标题
	 * @param titleView
	 * @param userName
	 */
	private void setTitle(TextView titleView, String userName) {
		// With no user, the title is hidden rather than shown empty.
		if (TextUtils.isEmpty(userName)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(userName);
		}
	}
}
