/*
 * Extends the cloud-file list adapter so that each row shows its search match. The abstract in
 * column 21 goes into the time line with its terms highlighted, and the title is highlighted with
 * terms taken from column 20. TextImageGuide extracts the terms, trims the text and shows a
 * one-off guide. setHighlightText passes the keyword to that helper and redraws the list.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.widget.EllipsizeTextView;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

public class SearchCloudFileListAdapter extends BaseCloudFileListAdapter {
    private TextImageGuide mHelper;

    public SearchCloudFileListAdapter(Context context, PullWidgetListView listView) {
        super(context, listView, true);
        mHelper = new TextImageGuide(context);
    }

    @Override
    protected void bindListView(Context context, FileItemHolder holder, Cursor cursor) {
        super.bindListView(context, holder, cursor);

        String abstractText = cursor.getString(21);
        if (!TextUtils.isEmpty(abstractText)) {
            holder.root.setVisibility(View.VISIBLE);
            // This raw value is replaced at once by the highlighted text below.
            holder.timeText.setText(abstractText);
            String[] highlights = mHelper.extractHighlights(abstractText);
            // The abstract is turned from HTML into plain text, trimmed around the first extracted
            // term and then coloured for every term. If that first term is missing,
            // trimAroundMatch receives whatever extractHighlights put there.
            highlightTextView(holder.timeText, mHelper.trimAroundMatch(Html.fromHtml(abstractText).toString(), highlights[0]), highlights);

            int viewMode = cursor.getInt(15);
            if (viewMode == 3) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                // The guide is offered only on the last row: with 5 rows it shows when position 4
                // is bound, because 4 + 1 == 5.
                if (mHelper.isGuideEnabled() && cursor.getCount() == cursor.getPosition() + 1) {
                    mHelper.showGuide(holder.thumbnail);
                }
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }
        } else {
            // Rows without an abstract hide the whole extra area, including the thumbnail.
            holder.root.setVisibility(View.GONE);
        }
    }

    public void setHighlightText(String text) {
        mHelper.setKeyword(text);
        // Rebinding the visible rows lets the new keyword reach the helper's highlighting on the
        // next bind.
        notifyDataSetChanged();
    }

    private void highlightTextView(TextView tv, String text, String... keywords) {
        CharSequence highlightText = StringUtil.highlightKeywords(text, ContextCompat.getColor(mContext, R.color.text_highlight_blue), true, keywords );
        tv.setText(highlightText);
    }

    @Override
    protected void setTitle(Cursor cursor, EllipsizeTextView titleText, String name) {
        titleText.setText(name);
        // The title uses column 20 for its terms, while the row body uses column 21.
        String abstractText = cursor.getString(20);
        String[] titleHighlights = mHelper.extractHighlights(abstractText);
        titleText.setHighlightText(titleHighlights, ContextCompat.getColor(mContext, R.color.text_highlight_blue));
        // This replaces the plain name set above with the coloured version of the same text.
        highlightTextView(titleText, name, titleHighlights);
    }
}
