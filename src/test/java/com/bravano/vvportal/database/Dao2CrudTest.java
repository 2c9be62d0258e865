/*
 * Checks the row rules of five DAOs on the main database: assignment actions keyed by assignment
 * and user, appended point records, user tags kept until cleared, page columns keyed by channel
 * and book, and web-url links replaced per series and app. Each test gets a connection from open()
 * and releases it in close(), so DatabaseManager's open count stays balanced from test to test.
 * Tests that count or list every row of a table delete that table first.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bravano.vvportal.database.dao2.AssignmentActionDao;
import com.bravano.vvportal.database.dao2.PageColumnDao;
import com.bravano.vvportal.database.dao2.PointRecordDao;
import com.bravano.vvportal.database.dao2.SendUserTagDao;
import com.bravano.vvportal.database.dao2.WebUrlSeriesDao;
import com.bravano.vvportal.database.entity.AssignmentAction;
import com.bravano.vvportal.database.entity.PageColumn;
import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.shop.UserTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Dao2CrudTest {
    private DbConnection conn;

    @Before
    public void open() {
        conn = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void assignmentActionIsOneRowPerAssignmentAndUser() {
        AssignmentActionDao dao = AssignmentActionDao.getInstance();
        // An assignment and user pair with no row still yields an object, with count 0 and a time
        // above zero, so callers need no null check.
        AssignmentAction fresh = dao.queryAction(conn, 4, 9);
        assertEquals(0, fresh.actionCount);
        assertTrue(fresh.actionTime > 0);

        // Two saves for assignment 4 and user 9 should leave one row holding the last save's
        // values (count 2, time 200, point 6); the save for user 8 is a separate row with count 7.
        dao.saveAction(conn, new AssignmentAction(4, 1, 100L, 1, 5, 50L, 9));
        dao.saveAction(conn, new AssignmentAction(4, 2, 200L, 2, 6, 50L, 9));
        dao.saveAction(conn, new AssignmentAction(4, 7, 300L, 1, 1, 60L, 8));

        AssignmentAction stored = dao.queryAction(conn, 4, 9);
        assertEquals(2, stored.actionCount);
        assertEquals(200L, stored.actionTimeLast);
        assertEquals(6, stored.actionPointLast);
        assertEquals(7, dao.queryAction(conn, 4, 8).actionCount);
    }

    @Test
    public void pointRecordsAppendAndClear() {
        PointRecordDao dao = PointRecordDao.getInstance();
        dao.savePointRecords(conn, Arrays.asList(new PointRecord(9, 30, 4), new PointRecord(9, 12, 5)));

        List<PointRecord> list = dao.queryPointRecords(conn);
        // Records come back in insertion order, so index 1 is the second record: user 9, point 12,
        // assignment 5.
        assertEquals(2, list.size());
        assertEquals(9, list.get(1).userId);
        assertEquals(12, list.get(1).point);
        assertEquals(5, list.get(1).assignmentId);

        dao.clearPointRecords(conn);
        assertTrue(dao.queryPointRecords(conn).isEmpty());
    }

    @Test
    public void userTagsAreKeptUntilCleared() {
        SendUserTagDao dao = SendUserTagDao.getInstance();
        dao.saveUserTag(conn, new UserTag(9, 40, 2));
        // An identical tag saved twice keeps both rows, because tags are not de-duplicated.
        dao.saveUserTag(conn, new UserTag(9, 40, 2));

        List<UserTag> tags = dao.queryUserTags(conn);
        assertEquals(2, tags.size());
        assertEquals(40, tags.get(0).serviceId);
        assertEquals(2, tags.get(0).serviceType);

        dao.clearUserTags(conn);
        assertTrue(dao.queryUserTags(conn).isEmpty());
    }

    @Test
    public void pageColumnIsOneRowPerChannelAndBookAndKeepsUnsetValues() {
        PageColumnDao dao = PageColumnDao.getInstance();
        // Emptied first, because the count below covers the whole table.
        conn.delete("page_column", null, null);
        BookItem book = new BookItem(31, 1);
        book.columnIsOver = 1;
        book.columnCount = 12;
        dao.savePageColumns(conn, Arrays.asList(book), -1);
        // The second save sets isOver to -1 and count to 15 for the same channel (-1) and book 31.
        book.columnIsOver = -1;
        book.columnCount = 15;
        dao.savePageColumns(conn, Arrays.asList(book), -1);

        Cursor c = conn.rawQuery("SELECT COUNT(*) FROM page_column", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        PageColumn stored = dao.queryPageColumn(conn, -1, 31);
        // The count follows the second save but isOver stays 1, so a -1 in the item keeps the
        // stored value.
        assertEquals(15, stored.count);
        assertEquals(1, stored.isOver);
        // Channel 2 with the same book has no row, so the lookup gives null.
        assertNull(dao.queryPageColumn(conn, 2, 31));
    }

    @Test
    public void webUrlSeriesReplacesOneSeriesAndAppAndClearsStatus16() {
        WebUrlSeriesDao dao = WebUrlSeriesDao.getInstance();
        conn.delete("rel_web_url_series", null, null);
        // The arguments are series 7, its items, an app id and a secondary status.
        dao.saveWebUrlSeries(conn, 7, Arrays.asList(web(1, 7), web(2, 7)), 100, 16);
        dao.saveWebUrlSeries(conn, 7, Arrays.asList(web(3, 7)), 200, 0);
        // Saving series 7 for app 100 again replaces links 1 and 2 with link 4, while link 3 of
        // app 200 stays.
        dao.saveWebUrlSeries(conn, 7, Arrays.asList(web(4, 7)), 100, 16);

        assertEquals("4:100:16,3:200:0", links());
        // Drops the link whose status is 16 and keeps the one whose status is 0.
        dao.clearSecondaryStatus(conn);
        assertEquals("3:200:0", links());
    }

    /**
     * Only the web url id and the series id vary; the fifth argument repeats the web url id, and
     * every other argument is zero, null or false.
     */
    private static WebItem web(int webUrlId, int seriesId) {
        return new WebItem(webUrlId, seriesId, null, null, webUrlId, 0, 0, 0, 0, 0, null, null, false, null, 0, 0L,
                null, 0L, null, 0, 0, 0, 0, 0, 0, 0, null, 0L, 0, null, null, null, 0, 0, 0, 0);
    }

    /**
     * Lists every link as web_url_id:app_id:status, comma-joined with the highest id first; an
     * empty table gives an empty string.
     */
    private String links() {
        StringBuilder sb = new StringBuilder();
        Cursor c = conn.rawQuery("SELECT web_url_id, app_id, series_secondary_status FROM rel_web_url_series"
                + " ORDER BY web_url_id DESC", null);
        while (c.moveToNext()) {
            sb.append(sb.length() == 0 ? "" : ",").append(c.getInt(0)).append(':').append(c.getInt(1))
                    .append(':').append(c.getInt(2));
        }
        c.close();
        return sb.toString();
    }
}
