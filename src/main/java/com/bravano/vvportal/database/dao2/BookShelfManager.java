/*
 * Builds the data for the shelf page. It reads the member's books (type 1) and series (type 2)
 * from book_shelf joined with book and series, and takes recommendations from the newest reading
 * records in ReadingRecordUtils. Each series gets a read state and a progress percentage worked
 * out from its books' readState values. The status can also depend on whether DownloadTaskQueue
 * holds the series. Simple row deletes are here too, and the singleton keeps no state.
 */
package com.bravano.vvportal.database.dao2;

import android.database.Cursor;

import androidx.core.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.cache.DownloadTaskQueue;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.record.ReadingRecordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfManager {

    private static volatile BookShelfManager instance = null;

    private BookShelfManager() {

    }

    public static BookShelfManager getInstance() {
        if (instance == null) {
            synchronized (BookShelfManager.class) {
                if (instance == null) {
                    instance = new BookShelfManager();
                }
            }
        }
        return instance;
    }

    public int deleteByMember(DbConnection conn, int memberId) {
        // Returns the number of rows that conn.delete reports as removed.
        return conn.delete("book_shelf", "member_id =?", new String[]{String.valueOf(memberId)});
    }

    public int deleteItem(DbConnection conn, int memberId, int id, int type) {
        return conn.delete("book_shelf", "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(memberId), String.valueOf(id), String.valueOf(type)});
    }

    /**
     * Returns null when there is no record; only the newest one is read (limit 1).
     */
    public BookcaseRecord getFirstRecord() {
        List<BookcaseRecord> list = ReadingRecordUtils.getRecords(1);
        return com.blankj.utilcode.util.CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
    }

    //---------------------------------------- 读取数据 ————begin----------------------------------------

    public Pair<ArrayList<ShelfItem>, ArrayList<BookItem>> queryShelfPage(DbConnection conn, CourseDbConnection cConn, int memberId) {
        ArrayList<ShelfItem> list = new ArrayList<>();

        // The identifier list is fetched once and shared by the book, series and recommendation
        // queries.
        ArrayList<String> identifierList = BookDao.getInstance().getIdentifierList(conn);

        //书架列表
        ArrayList<ShelfItem> bookList = queryBookShelf(conn, cConn, identifierList);
        //专辑列表
        ArrayList<ShelfItem> seriesList = querySeriesShelf(conn, cConn, identifierList, memberId);

        // Books come first and series after them; each part is in add_time DESC order, and the
        // combined list is not sorted again.
        if (!bookList.isEmpty()) {
            list.addAll(bookList);
        }

        if (!seriesList.isEmpty()) {
            list.addAll(seriesList);
        }

        ArrayList<BookItem> rList = loadRecommendBooks(conn, cConn, identifierList);

        return new Pair<>(list, rList);
    }

    public ArrayList<ShelfItem> queryBookShelf(DbConnection conn, CourseDbConnection cConn, ArrayList<String> identifierList) {
        ArrayList<ShelfItem> list = new ArrayList<>();

        // The member here is always the signed-in user, not a parameter. With no user the list is
        // empty.
        if (BaseApplication.instance.getCurrentUser() != null) {
            String sql = "SELECT bs.add_time,bs.order_no,b.*" +
                    " FROM book_shelf AS bs" +
                    " INNER JOIN book AS b ON bs.id = b.book_id" +
                    " WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";
            Cursor c = conn.rawQuery(sql, new String[]{
                    String.valueOf(BaseApplication.instance.getCurrentUser().id),
                    String.valueOf(1)});
            if (c != null) {
                while (c.moveToNext()) {
                    long addTime = c.getLong(c.getColumnIndex("add_time"));
                    int orderNo = c.getInt(c.getColumnIndex("order_no"));
                    BookItem bookItem = CourseCardRepository.getInstance().parseBook(conn, cConn, c, false, identifierList, true, true);
                    // Each book gets its reading record attached, so the shelf can show where
                    // reading stopped.
                    bookItem.readRecord = ReadingRecordUtils.getReadRecord(bookItem);
                    list.add(new ShelfItem(1, addTime, orderNo, bookItem, false));
                }
            }
            conn.closeCursor(c);
        }

        return list;
    }

    public ArrayList<ShelfItem> querySeriesShelf(DbConnection conn, CourseDbConnection cConn, ArrayList<String> identifierList, int memberId) {
        ArrayList<ShelfItem> seriesList = new ArrayList<>();

        // The rows are filtered by the memberId parameter, but the method still returns an empty
        // list when no user is signed in.
        if (BaseApplication.instance.getCurrentUser() != null) {
            String sql = "SELECT bs.add_time,bs.order_no,bs.item_add_book_count,bs.id AS bs_id,s.*" +
                    " FROM book_shelf AS bs INNER JOIN series AS s" +
                    " ON bs.id = s.series_id" +
                    " WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";


            Cursor c = conn.rawQuery(sql, new String[]{String.valueOf(memberId), String.valueOf(2)});
            if (c != null) {
                while (c.moveToNext()) {

                    long addTime = c.getLong(c.getColumnIndex("add_time"));
                    int orderNo = c.getInt(c.getColumnIndex("order_no"));
                    int itemAddBookCount = c.getInt(c.getColumnIndex("item_add_book_count"));

                    Series series = CourseCardRepository.getInstance().parseSeries(conn, cConn, c, true, false, identifierList, true, -1);
                    series.itemAddBookCount = itemAddBookCount;
                    // The index map is built after parseSeries, so its positions match
                    // series.books as parsed.
                    series.bookIndexMap = buildIndexMap(series);

                    applyProgress(series);

                    seriesList.add(new ShelfItem(2, addTime, orderNo, series, false));
                }
            }
            conn.closeCursor(c);
        }
        return seriesList;
    }

    /**
     * Maps each book id to its position in series.books. With a repeated id the last position
     * wins: ids [11, 12, 11] give {11: 2, 12: 1}. A null or empty book list gives an empty map.
     */
    HashMap<Integer, Integer> buildIndexMap(Series series) {
        HashMap<Integer, Integer> map = new HashMap<>();

        if (series.books != null && !series.books.isEmpty()) {
            int len = series.books.size();
            for (int i = 0; i < len; i++) {
                map.put(series.books.get(i).id, i);
            }
        }

        return map;
    }

    private void applyProgress(Series series) {
        // Passing -1 means pickStatus always returns its candidate, so the download queue is never
        // consulted for the shelf.
        int[] ai = computeStatusAndProgress(series, -1);
        int status = ai[0];
        int progress = ai[1];

        series.readState = status;
        series.readProgress = progress;
    }

    /**
     * @return 0 state  1 progress
     */
    public int[] computeStatusAndProgress(Series series, int defaultStatus) {

        if (series == null) {
            return new int[]{0, 0};
        }

        ArrayList<BookItem> items = series.books;
        int total = items.size();
        int completed = 0;
        int pending = 0;
        int processing = 0;
        int pendingDone = 0;
        int status;
        int progress;

        // Counts books by readState: 3 as completed, 4 as processing, 0 as pending and 1 as
        // pendingDone. Any other value is counted in none of them.
        for (BookItem item : items) {
            int val = item.readState;
            if (val == 3) {
                completed++;
            } else if (val == 4) {
                processing++;
            } else if (val == 0) {
                pending++;
            } else if (val == 1) {
                pendingDone++;
            }
        }

        // An empty book list gives total 0, which equals completed, so such a series reports
        // status 3 and progress 100.
        if (completed == total) {
            status = 3;
            progress = 100;
        } else if (pending == total) {
            status = 0;
            progress = 0;
        } else {
            // The percentage is floored: 1 of 3 completed gives 33. A partly started series with
            // no completed books would get 0, so it is raised to 1 to tell it apart from a series
            // that is not started.
            progress = (int) (completed * 1.0 / total * 100);
            if (progress == 0) {
                progress = 1;
            }
            // Precedence: any book in state 1 gives status 1. Otherwise any book in state 4 makes
            // 4 the candidate, and otherwise the candidate is 2.
            if (pendingDone != 0) {
                status = 1;
            } else if (processing != 0) {
                status = pickStatus(series, defaultStatus, 4);
            } else {
                status = pickStatus(series, defaultStatus, 2);
            }
        }

        return new int[]{status, progress};
    }

    /**
     * defaultStatus is kept only when it is not -1, 0 or 2 and DownloadTaskQueue contains the
     * series; otherwise the candidate is used.
     */
    private int pickStatus(Series series, int defaultStatus, int candidate) {
        // Example: defaultStatus 5 for a series that is in the download queue returns 5. The same
        // series with defaultStatus 0 returns the candidate.
        if (defaultStatus == 2
                || defaultStatus == 0
                || !isAllowed(series)
                || defaultStatus == -1) {
            return candidate;
        }
        return defaultStatus;
    }

    private boolean isAllowed(Series series) {
        return DownloadTaskQueue.getInstance().containsSeries(series);
    }

    /**
     * Recommendations are the books of the newest 5 reading records.
     */
    private ArrayList<BookItem> loadRecommendBooks(DbConnection conn, CourseDbConnection cConn, ArrayList<String> identifierList) {
        return queryRecentBooks(conn, cConn, identifierList, 5);
    }

    /**
     * For each of the newest limit reading records, the book row with that book id is loaded in
     * record order. A record whose book is not in the book table adds nothing, so the result can
     * be shorter than limit. With no signed-in user the list is empty.
     */
    public ArrayList<BookItem> queryRecentBooks(DbConnection conn, CourseDbConnection cConn, ArrayList<String> identifierList, int limit) {
        ArrayList<BookItem> list = new ArrayList<>();

        if (BaseApplication.instance.getCurrentUser() != null) {
            List<BookcaseRecord> bookcaseRecords = ReadingRecordUtils.getRecords(limit);
            for (BookcaseRecord bookcaseRecord : bookcaseRecords) {
                Cursor c = conn.rawQuery("SELECT * FROM book WHERE book_id =?", new String[]{String.valueOf(bookcaseRecord.getBookId())});

                if (c != null) {
                    while (c.moveToNext()) {
                        BookItem book = CourseCardRepository.getInstance().parseBook(conn, cConn, c, false, identifierList, true, true);
                        // the company the record was stored with, which its delete names
                        book.companyId = bookcaseRecord.getBookCompanyId();
                        list.add(book);
                    }
                }

                conn.closeCursor(c);
            }
        }
        return list;
    }
}
