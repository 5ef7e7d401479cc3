/*
 * Cursor adapter for the search history drop-down. Each row shows column 1 as its text and tags
 * its delete area with column 0's int id. Filtering builds a LIKE selection that the fragment
 * queries. convertToString returns the same column 1 text, which a filtering text view uses as the
 * value of a chosen row.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

class SearchHistoryAdapter extends CursorAdapter implements Filterable {
    final SearchFragment fragment;
    
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return getSearchText(cursor);
    }

    public SearchHistoryAdapter(final SearchFragment fragment, Context context, Cursor cursor) {
        // Passing false turns off auto-requery, so the adapter does not refresh the cursor itself
        // when the data changes.
        super(context, cursor, false);
        this.fragment = fragment;
    }
    
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView historyText = (TextView) view.findViewById(R.id.search_history_text);
        historyText.setText(cursor.getString(1));
        View delImgLayout = view.findViewById(R.id.delete_img_layout);
        // The row id is stored as the tag; SearchHistoryDeleteListener reads it back as an Integer
        // to delete that entry.
        delImgLayout.setTag(cursor.getInt(0));
        // A fresh listener is attached on every bind, because row views are reused for other
        // cursor positions.
        delImgLayout.setOnClickListener(new SearchHistoryDeleteListener(this));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_hint_item, parent, false);
        return view;
    }

    public String getSearchText(Cursor cursor) {
        return cursor.getString(1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String selection = null;
        final Cursor queryResult;

        // A filter query provider, when one is set, takes over entirely and the fragment query is
        // skipped.
        if (getFilterQueryProvider() != null) {
            queryResult = getFilterQueryProvider().runQuery(constraint);
            return queryResult;
        }
        
        // single quotes are doubled so the typed text stays inside the SQL string literal
        selection = "search_text Like '%" + String.valueOf(constraint).replace("'", "''") + "%'";
        // For input ab, the fragment is queried with search_text Like '%ab%'.
        queryResult = fragment.querySearchHistory(selection);
        return queryResult;
    }

    public void closeCursor() {
        // Closes the cursor the adapter currently holds; a null cursor is ignored.
        if (getCursor() != null) {
            getCursor().close();
        }
    }
}
