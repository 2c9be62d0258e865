/*
 * Stores per-book column data for each channel in page_column, keyed by channel_id and book_id,
 * with an is-over flag and a count. Saving checks whether the pair's row exists and then updates
 * or inserts it. savePageColumns saves a whole list with one shared ContentValues. queryPageColumn
 * reads the pair back as a PageColumn, or null.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.PageColumn;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;

import java.util.List;

public class PageColumnDao {

    private static volatile PageColumnDao instance;

        private PageColumnDao() {
        }

        public static PageColumnDao getInstance() {
            if (instance == null) {
                synchronized (PageColumnDao.class) {
                    if (instance == null) {
                        instance = new PageColumnDao();
                    }
                }
            }
            return instance;
        }

        /**
         * Only the presence of a row matters; just one column is selected to keep the query small.
         * A null cursor counts as no row.
         */
        public boolean existsPageColumn(DbConnection conn, int channelId, int bookId) {
            boolean result = false;

            String[] params = {String.valueOf(channelId), String.valueOf(bookId)};
            Cursor c = conn.query("page_column", new String[]{"column_is_over"}, "channel_id =? AND book_id =?", params, null, null, null);
            if (c != null && c.getCount() != 0) {
                result = true;
            }
            conn.closeCursor(c);
            return result;
        }

        public PageColumn queryPageColumn(DbConnection conn, int channelId, int bookId) {
            PageColumn pCol = null;

            Cursor c = conn.query("page_column", null, "channel_id =? AND book_id =?", new String[]{String.valueOf(channelId), String.valueOf(bookId)}, null, null, null);
            // Only the first matching row is read. Null is returned when the pair has no row.
            if (c != null && c.moveToNext()) {
                int isOver = c.getInt(c.getColumnIndex("column_is_over"));
                int count = c.getInt(c.getColumnIndex("column_count"));
                pCol = new PageColumn(channelId, bookId, count, isOver);
            }
            conn.closeCursor(c);
            return pCol;
        }

        public void savePageColumn(DbConnection conn, ContentValues values, BookItem book, int channelId) {
            // Cleared first because the caller reuses the same ContentValues for each book.
            values.clear();
            values.put("book_id", book.id);
            values.put("channel_id", channelId);
            // A value of -1 leaves the column out. An update then keeps the stored value, and an
            // insert leaves the column to the table's default.
            if (book.columnIsOver != -1) {
                values.put("column_is_over", book.columnIsOver);
            }
            if (book.columnCount != -1) {
                values.put("column_count", book.columnCount);
            }
            // The existence check and the write are separate statements. Both use the same book_id
            // and channel_id pair.
            if (existsPageColumn(conn, channelId, book.id)) {
                String where = "book_id =? AND channel_id =?";
                conn.update("page_column", values, where, new String[]{String.valueOf(book.id), String.valueOf(channelId)});
            } else {
                conn.insert("page_column", "channel_id", values);
            }
        }

        /**
         * One ContentValues is shared by every book in the list. An empty list writes nothing.
         */
        public void savePageColumns(DbConnection conn, List<BookItem> list, int channelId) {
            ContentValues values = new ContentValues();
            for (BookItem book : list) {
                PageColumnDao.this.savePageColumn(conn, values, book, channelId);
            }
        }
}
