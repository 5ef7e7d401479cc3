package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.api.model.ShareUserItemInfo;

import java.util.ArrayList;

/**
 * One permission group of a shared folder's members (edit, upload or view): a title, the member
 * count and names, and an add button. Without members the group shows one large add button;
 * with members a tap on the names opens the whole list and a small button adds more.
 */
public class MemberItemsView extends LinearLayout {

    /**
     * Told of the taps on the group.
     */
    public interface IShareMembersViewClickListener {

        /**
         * @param clickAdd true for the large add button of an empty group, false for the small
         *                 add button beside existing members
         */
        void onMemberActionClick(boolean clickAdd);

        /**
         * The members were tapped, to see all of them.
         */
        void onExpandClick();
    }

    /**
     * Names shown in the group before the rest are left to the whole list.
     */
    private static final int MAX_NAMES = 5;

    private final TextView mTitleText;

    private final TextView mCountText;

    private final TextView mNamesText;

    private final View mMembersLayout;

    private final TextView mAddButton;

    private final View mMoreButton;

    private IShareMembersViewClickListener mListener;

    public MemberItemsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.member_items_view, this, true);
        mTitleText = (TextView) findViewById(R.id.member_items_title);
        mCountText = (TextView) findViewById(R.id.member_items_count);
        mNamesText = (TextView) findViewById(R.id.member_items_names);
        mMembersLayout = findViewById(R.id.member_items_layout);
        mAddButton = (TextView) findViewById(R.id.member_items_add);
        mMoreButton = findViewById(R.id.member_items_more);
        mMembersLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onExpandClick();
                }
            }
        });
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMemberActionClick(true);
                }
            }
        });
        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMemberActionClick(false);
                }
            }
        });
        setMemberItems(null);
    }

    /**
     * The group's title.
     */
    public void setTextInfo(int resId) {
        mTitleText.setText(resId);
    }

    /**
     * Text and icon of the large add button of an empty group.
     */
    public void setOperateButtonInfo(int textResId, int iconResId) {
        mAddButton.setText(textResId);
        mAddButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setOnShareMembersViewClickListener(IShareMembersViewClickListener listener) {
        mListener = listener;
    }

    /**
     * The member count text, shown beside the title.
     */
    public void setChildNum(String text) {
        mCountText.setText(text);
    }

    /**
     * Shows the teams and members of the group by name; null or empty shows the add button.
     */
    public void setMemberItems(ArrayList<ShareUserItemInfo> items) {
        if (items == null || items.isEmpty()) {
            mMembersLayout.setVisibility(View.GONE);
            mCountText.setVisibility(View.GONE);
            mAddButton.setVisibility(View.VISIBLE);
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < items.size() && i < MAX_NAMES; i++) {
            names.add(items.get(i).mName);
        }
        String text = TextUtils.join(", ", names);
        if (items.size() > MAX_NAMES) {
            text += getContext().getString(R.string.member_items_more, items.size() - MAX_NAMES);
        }
        mNamesText.setText(text);
        mMembersLayout.setVisibility(View.VISIBLE);
        mCountText.setVisibility(View.VISIBLE);
        mAddButton.setVisibility(View.GONE);
    }
}
