/*
 * Bridges android.widget.Filter to a client that owns a cursor. performFiltering asks the client
 * to run a query for the constraint and wraps the cursor with its row count. publishResults hands
 * a new cursor back through changeCursor. Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread.
 */
package com.jalnolin;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {
    public CursorFilterClient mClient;

    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence charSequence);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    public CursorFilter(CursorFilterClient client) {
        this.mClient = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return this.mClient.convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.mClient.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = this.mClient.getCursor();
        // A null result, or the cursor the client already holds, leaves the client unchanged.
        if (results.values != null && results.values != oldCursor) {
            this.mClient.changeCursor((Cursor) results.values);
        }
    }
}
