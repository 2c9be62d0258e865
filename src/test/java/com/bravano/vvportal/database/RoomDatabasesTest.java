package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.datasource.local.PageDrawingDao;
import com.bravano.vvportal.course.datasource.local.StrokePageData;
import com.bravano.vvportal.database.dao.BookcaseRecordDao;
import com.bravano.vvportal.database.entity.AdItem;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.bravano.vvportal.statistic.i.LessonClick;
import com.bravano.vvportal.statistic.i.ViewerStudy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Room refuses the main thread, so each database is used from a worker thread, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDatabasesTest {

    private static <T> T onWorker(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void pptKeepsOnePenStateAndDrawingsPerPage() throws Exception {
        PPTDatabase db = PPTDatabase.getInstance(BaseApplication.instance);
        int[] pen = onWorker(() -> {
            db.paintDao().insert(new PPTPaint(10, 2, 0, false, false));
            db.paintDao().insert(new PPTPaint(40, 3, 1, true, false));
            Cursor c = db.query("SELECT count(*), max(size), max(mode) FROM PPTPaint", null);
            c.moveToNext();
            int[] row = {c.getInt(0), c.getInt(1), c.getInt(2)};
            c.close();
            return row;
        });
        assertEquals(1, pen[0]);
        assertEquals(40, pen[1]);
        assertEquals(1, pen[2]);

        PageDrawingDao drawings = db.pageDrawingDao();
        StrokePageData found = onWorker(() -> {
            drawings.insertAll(Arrays.asList(new StrokePageData(1, 2, 0, "[a]"), new StrokePageData(1, 2, 0, "[b]")));
            return drawings.findDrawing(1, 2, 0);
        });
        assertEquals("[b]", found.getJson());
        assertNull(onWorker(() -> {
            drawings.deleteByBookAndLesson(1, 2);
            return drawings.findDrawing(1, 2, 0);
        }));
    }

    @Test
    public void statisticsKeepApiAddressesClicksAndStudy() throws Exception {
        StatisticDatabase db = StatisticDatabase.getInstance(BaseApplication.instance);
        ApiRecord api = onWorker(() -> {
            db.statisticConfigDao().insert(new ApiRecord(-1, 10, "old", "sd", "ins", "get", "ms", "mp"));
            db.statisticConfigDao().insert(new ApiRecord(-1, 20, "stat.host", "sd", "ins", "get", "ms", "mp"));
            return db.statisticConfigDao().getFirst();
        });
        assertEquals("stat.host", api.statDomain);

        List<LessonClick> clicks = onWorker(() -> {
            db.lessonClickDao().insert(click("c1"));
            db.lessonClickDao().insert(click("c2"));
            return db.lessonClickDao().getAll();
        });
        assertEquals(2, clicks.size());
        assertEquals("c2", clicks.get(1).contentId);

        ViewerStudy first = onWorker(() -> {
            db.viewerStudyDao().insert(study("t1", 200));
            db.viewerStudyDao().insert(study("t1", 100));
            db.viewerStudyDao().markAllStep1Sent();
            return db.viewerStudyDao().findFirstByTid("t1");
        });
        assertEquals(100, first.actTime);
        assertEquals(true, first.isStep1Sent());
        assertEquals(2, (int) onWorker(() -> db.viewerStudyDao().deleteAll()));
    }

    @Test
    public void adsAndAdRulesAreStoredPerBook() throws Exception {
        ADDatabase db = ADDatabase.getInstance(BaseApplication.instance);
        List<AdItem> ads = onWorker(() -> {
            db.adItemDao().insertAll(Arrays.asList(new AdItem(1, "u1", 5), new AdItem(2, "u2", 8)));
            return db.adItemDao().findByIds(Collections.singletonList(2));
        });
        assertEquals(1, ads.size());
        assertEquals("u2", ads.get(0).getUrl());

        AdTactics rule = onWorker(() -> {
            db.adTacticsDao().insert(new AdTactics(0, 7, 3));
            db.adTacticsDao().insert(new AdTactics(1, 7, 3));
            return db.adTacticsDao().findByBookAndCompany(7, 3);
        });
        assertEquals(1, rule.getSkipStatus());
        assertNull(onWorker(() -> db.adTacticsDao().findByBookAndCompany(7, 4)));
    }

    @Test
    public void bookcaseRecordsAreNewestFirstPerUser() throws Exception {
        BookcaseRecordDao dao = RecordDatabase.getInstance(BaseApplication.instance).bookcaseRecordDao();
        List<BookcaseRecord> latest = onWorker(() -> {
            dao.insert(new BookcaseRecord(9, 1, 3, 100));
            dao.insert(new BookcaseRecord(9, 2, 3, 300));
            dao.insert(new BookcaseRecord(9, 3, 3, 200));
            dao.insert(new BookcaseRecord(8, 4, 3, 900));
            dao.deleteByKey(9, 3, 3);
            return dao.findByUserIdWithLimit(9, 5);
        });
        assertEquals(2, latest.size());
        assertEquals(2, latest.get(0).getBookId());
        assertEquals(1, latest.get(1).getBookId());
    }

    private static LessonClick click(String contentId) {
        return new LessonClick("app", 9, 1, "1.0", 50, "3", "1", "7", "2", contentId, "", "", "", 1, 0, 0, 0);
    }

    private static ViewerStudy study(String tid, long actTime) {
        return new ViewerStudy("app", 9, 1, "1.0", actTime, "3", "1", "7", "v", tid, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
