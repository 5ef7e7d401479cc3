/*
 * Binds share-file search rows and highlights the matched words in the titles and abstract
 * snippets. Column 22 holds the title markup and column 23 the abstract, and TextImageGuide
 * extracts the highlight words from each. setHighlightText stores the keyword in the helper and
 * rebinds the rows that are shown.
 */
package com.baidu.cloudenterprise.sharefile;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.cloudfile.FileItemHolder;
import com.baidu.cloudenterprise.cloudfile.TextImageGuide;
import com.baidu.cloudenterprise.kernel.util.StringUtil;
import com.baidu.cloudenterprise.widget.EllipsizeTextView;
import com.baidu.cloudenterprise.widget.pulldownlistview.PullWidgetListView;

public class SearchShareFileListAdapter extends BaseShareFileListAdapter {
    private static final String TAG = "SearchShareFileListAdapter";
    private TextImageGuide mHelper;

    public SearchShareFileListAdapter(Context context, PullWidgetListView listView) {
        // The superclass gets true as its third argument.
        super(context, listView, true);
        mHelper = new TextImageGuide(context);
    }

    @Override
    protected void bindListView(Context context, FileItemHolder holder, Cursor cursor) {
        super.bindListView(context, holder, cursor);
        // When column 23 is empty, the whole abstract row is hidden and nothing else is bound.
        String abstractText = cursor.getString(23);
        if (!TextUtils.isEmpty(abstractText)) {
            holder.root.setVisibility(View.VISIBLE);
            holder.timeText.setText(abstractText);
            // The words are taken from the raw text before Html.fromHtml removes its markup, so
            // the markup is still there to extract them from.
            String[] words = mHelper.extractHighlights(abstractText);
            abstractText = Html.fromHtml(abstractText).toString();
            // The snippet is trimmed around the first extracted word before its matches are
            // coloured.
            abstractText = mHelper.trimAroundMatch(abstractText, words[0]);
            highlightTextView(holder.timeText, abstractText, words);
            int fileType = cursor.getInt(15);
            // Only rows whose column 15 is 3 show the thumbnail guide; for all other rows the
            // thumbnail is hidden.
            if (fileType == 3) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                mHelper.showGuide(holder.thumbnail);
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }
        } else {
            holder.root.setVisibility(View.GONE);
        }
    }
    
    public void setHighlightText(String keyword) {
        mHelper.setKeyword(keyword);
        // Calling notifyDataSetChanged rebinds the rows that are shown, so the new keyword takes
        // effect at once.
        notifyDataSetChanged();
    }

    protected void highlightTextView(TextView textView, String content, String... highlights) {
        // Each highlight word found in the content is coloured with the text_highlight_blue
        // colour.
        textView.setText(StringUtil.highlightKeywords(content,
                ContextCompat.getColor(mContext, R.color.text_highlight_blue), true, highlights));
    }
    
    @Override
    protected void setTitle(Cursor cursor, EllipsizeTextView fileNameText, String fileName) {
        fileNameText.setText(fileName);
        String titleAbs = cursor.getString(22);
        String[] titleHigh = mHelper.extractHighlights(titleAbs);
        // The highlight words are set on the EllipsizeTextView and are also applied as coloured
        // text to the file name.
        fileNameText.setHighlightText(titleHigh, 
                ContextCompat.getColor(mContext, R.color.text_highlight_blue));
        highlightTextView(fileNameText, fileName, titleHigh);
    }
}
