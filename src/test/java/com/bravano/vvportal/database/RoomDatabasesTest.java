/*
 * Tests each of the app's Room databases directly. Each test gets a database from its getInstance,
 * runs writes and reads together in one worker job, and asserts on the rows that job returns. Most
 * checks show which key makes a later insert replace an earlier row, in what order rows come back,
 * and how far a delete reaches. The HLS test also shows that cleanUp makes getInstance build a new
 * database.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.classroom.match.CourseExpandRecord;
import com.bravano.vvportal.classroom.match.UserResourceInfo;
import com.bravano.vvportal.course.datasource.local.CardResource;
import com.bravano.vvportal.course.datasource.local.CourseChapter;
import com.bravano.vvportal.course.datasource.local.CourseItemCard;
import com.bravano.vvportal.course.datasource.local.CourseLesson;
import com.bravano.vvportal.course.datasource.local.ItemIndexEntry;
import com.bravano.vvportal.course.datasource.local.CourseLessonDao;
import com.bravano.vvportal.course.datasource.local.PPTDatabase;
import com.bravano.vvportal.course.datasource.local.PPTPaint;
import com.bravano.vvportal.course.datasource.local.PageDrawingDao;
import com.bravano.vvportal.course.datasource.local.StrokePageData;
import com.bravano.vvportal.database.dao.BookcaseRecordDao;
import com.bravano.vvportal.database.entity.AdItem;
import com.bravano.vvportal.database.entity.AdRecord;
import com.bravano.vvportal.database.entity.AdTactics;
import com.bravano.vvportal.database.entity.BookcaseRecord;
import com.bravano.vvportal.model.ClassroomBook;
import com.bravano.vvportal.model.ClassroomBook2;
import com.bravano.vvportal.model.ClassroomEntry;
import com.bravano.vvportal.model.ClassroomPageRecord;
import com.bravano.vvportal.model.ClassroomProgress;
import com.bravano.vvportal.multimedia.hls.data.HlsInfo;
import com.bravano.vvportal.promo.entity.CouponInfo;
import com.bravano.vvportal.promo.entity.DistributorInfo;
import com.bravano.vvportal.multimedia.hls.data.HlsSegment;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.RecordConfig;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.statistic.i.ApiRecord;
import com.bravano.vvportal.statistic.i.LessonClick;
import com.bravano.vvportal.statistic.i.ViewerStudy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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

    /**
     * Each call uses a new single-thread executor; get blocks until the job ends and rethrows any
     * failure wrapped in an ExecutionException, which fails the test.
     */
    private static <T> T onWorker(Callable<T> job) throws Exception {
        return Executors.newSingleThreadExecutor().submit(job).get();
    }

    @Test
    public void pptKeepsOnePenStateAndDrawingsPerPage() throws Exception {
        PPTDatabase db = PPTDatabase.getInstance(BaseApplication.instance);
        int[] pen = onWorker(() -> {
            // The second insert replaces the first: the table ends with one row, and max(size) 40
            // and max(mode) 1 come from the second PPTPaint.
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
            // Both drawings share book 1, lesson 2 and page 0; findDrawing returns "[b]", so the
            // later row replaced the earlier one.
            drawings.insertAll(Arrays.asList(new StrokePageData(1, 2, 0, "[a]"), new StrokePageData(1, 2, 0, "[b]")));
            return drawings.findDrawing(1, 2, 0);
        });
        assertEquals("[b]", found.getJson());
        assertNull(onWorker(() -> {
            // Deleting by book and lesson also removes page 0, so findDrawing then returns null.
            drawings.deleteByBookAndLesson(1, 2);
            return drawings.findDrawing(1, 2, 0);
        }));
    }

    @Test
    public void statisticsKeepApiAddressesClicksAndStudy() throws Exception {
        StatisticDatabase db = StatisticDatabase.getInstance(BaseApplication.instance);
        ApiRecord api = onWorker(() -> {
            db.statisticConfigDao().insert(new ApiRecord(-1, 10, "old", "sd", "ins", "get", "ms", "mp"));
            // getFirst returns the later record's domain, "stat.host", not "old" from the first
            // insert.
            db.statisticConfigDao().insert(new ApiRecord(-1, 20, "stat.host", "sd", "ins", "get", "ms", "mp"));
            return db.statisticConfigDao().getFirst();
        });
        assertEquals("stat.host", api.statDomain);

        List<LessonClick> clicks = onWorker(() -> {
            db.lessonClickDao().insert(click("c1"));
            // getAll returns clicks in insertion order, so c2 is second.
            db.lessonClickDao().insert(click("c2"));
            return db.lessonClickDao().getAll();
        });
        assertEquals(2, clicks.size());
        assertEquals("c2", clicks.get(1).contentId);

        ViewerStudy first = onWorker(() -> {
            db.viewerStudyDao().insert(study("t1", 200));
            // Both rows share tid t1 but are kept: findFirstByTid returns act time 100 although
            // 200 was inserted first, and deleteAll reports 2 rows removed.
            db.viewerStudyDao().insert(study("t1", 100));
            // Marks both t1 rows, which the isStep1Sent check on the found row then confirms.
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
            // findByIds filters on the given ids only, so [2] returns the single ad with url u2.
            db.adItemDao().insertAll(Arrays.asList(new AdItem(1, "u1", 5), new AdItem(2, "u2", 8)));
            return db.adItemDao().findByIds(Collections.singletonList(2));
        });
        assertEquals(1, ads.size());
        assertEquals("u2", ads.get(0).getUrl());

        AdTactics rule = onWorker(() -> {
            // Both rules share book 7 and company 3; the second replaces the first, so skip status
            // is 1. Book 7 with company 4 has no rule and gives null.
            db.adTacticsDao().insert(new AdTactics(0, 7, 3));
            db.adTacticsDao().insert(new AdTactics(1, 7, 3));
            return db.adTacticsDao().findByBookAndCompany(7, 3);
        });
        assertEquals(1, rule.getSkipStatus());
        assertNull(onWorker(() -> db.adTacticsDao().findByBookAndCompany(7, 4)));

        int left = onWorker(() -> {
            // delete(7, 3) removes both records with 7 and 3, whatever their first value, and
            // leaves (2, 8, 3): count 1.
            db.adRecordDao().insertAll(Arrays.asList(new AdRecord(1, 7, 3), new AdRecord(2, 7, 3), new AdRecord(2, 8, 3)));
            db.adRecordDao().delete(7, 3);
            Cursor c = db.query("SELECT count(*) FROM book_ad_record", null);
            c.moveToNext();
            int count = c.getInt(0);
            c.close();
            return count;
        });
        assertEquals(1, left);
    }

    @Test
    public void readingRecordsKeepBookcaseLessonsAndConfig() throws Exception {
        RecordDatabase db = RecordDatabase.getInstance(BaseApplication.instance);
        BookcaseRecordDao dao = db.bookcaseRecordDao();
        List<BookcaseRecord> latest = onWorker(() -> {
            // User 9 gets books 1, 2 and 3 with last values 100, 300 and 200, and user 8 gets book
            // 4. After book 3 is deleted, the query returns book 2 (300) before book 1 (100), and
            // user 8's record is left out.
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

        List<MaterialRecord> lessons = onWorker(() -> {
            // Book 1, lesson 10 is inserted again with save time 9 and replaces its earlier row:
            // book 1 keeps two lessons (10 and 11), and find returns save time 9. The helper fixes
            // the first constructor value at 9, the value the queries pass first; with 8, find
            // returns null.
            db.materialRecordDao().insertAll(Arrays.asList(lesson(1, 10, 5), lesson(1, 11, 5), lesson(2, 10, 5)));
            db.materialRecordDao().insertAll(Collections.singletonList(lesson(1, 10, 9)));
            return db.materialRecordDao().query(9, Collections.singletonList(1));
        });
        assertEquals(2, lessons.size());
        assertEquals(9, onWorker(() -> db.materialRecordDao().find(9, 1, 10)).saveTime);
        assertNull(onWorker(() -> db.materialRecordDao().find(8, 1, 10)));

        int configs = onWorker(() -> {
            db.recordConfigDao().insert(new RecordConfig(1, 1, 20, 1, 1, 50));
            // clear empties record_config, so only the config inserted after it remains.
            db.recordConfigDao().clear();
            db.recordConfigDao().insert(new RecordConfig(1, 2, 30, 0, 1, 50));
            Cursor c = db.query("SELECT count(*) FROM record_config", null);
            c.moveToNext();
            int count = c.getInt(0);
            c.close();
            return count;
        });
        assertEquals(1, configs);
    }

    @Test
    public void courseLessonsAreFoundByCourseGroupAndTemplate() throws Exception {
        CourseLessonDao dao = BaseDatabase.getInstance(BaseApplication.instance).courseLessonDao();
        CourseLesson found = onWorker(() -> {
            // Both lessons share the values 5, 2 and 3 in the positions that findLesson,
            // findLessons and deleteLessons filter on; findLesson(5, 2, 3, 4) picks the second
            // one, whose lock type is "vip".
            dao.insertAll(Arrays.asList(new CourseLesson(5, 1, 2, 1, 100, 0, null, 3),
                    new CourseLesson(5, 4, 2, 0, 200, 0, "vip", 3)));
            return dao.findLesson(5, 2, 3, 4);
        });
        assertEquals("vip", found.getLockType());
        assertEquals(0, (int) onWorker(() -> {
            // deleteLessons removes both lessons of that course, group and template.
            dao.deleteLessons(5, 2, 3);
            return dao.findLessons(5, 2, 3).size();
        }));
    }

    @Test
    public void hlsFolderDatabaseHoldsOnePlaylistAndKey() throws Exception {
        // This database lives in a file at a path the caller gives, here under the cache folder.
        String path = new File(BaseApplication.instance.getCacheDir(), "hls/1.db").getAbsolutePath();
        HLSDatabase db = HLSDatabase.getInstance(BaseApplication.instance, path);
        int[] counts = onWorker(() -> {
            // Each round clears both tables before inserting. After two rounds there is one
            // playlist, its two segments and one 16-byte key, so the second round's clears removed
            // the first round's rows.
            for (int round = 0; round < 2; round++) {
                HlsInfo info = new HlsInfo();
                info.extM3u = "#EXTM3U";
                info.keyUri = "http://k";
                info.keyData = new byte[16];
                info.setSegments(Arrays.asList(segment("a"), segment("b")));
                db.hlsFileDao().clear();
                db.hlsKeyDao().clear();
                db.hlsFileDao().insert(info);
                db.hlsKeyDao().insert(info.getKey());
            }
            Cursor c = db.query("SELECT (SELECT count(*) FROM hls_info), (SELECT count(*) FROM hls_segment),"
                    + " (SELECT length(data) FROM hls_key)", null);
            c.moveToNext();
            int[] row = {c.getInt(0), c.getInt(1), c.getInt(2)};
            c.close();
            return row;
        });
        assertEquals(1, counts[0]);
        assertEquals(2, counts[1]);
        assertEquals(16, counts[2]);
        // After cleanUp, getInstance with the same path builds a new database object; the second
        // cleanUp leaves none cached for later tests.
        HLSDatabase.cleanUp();
        assertNotSame(db, HLSDatabase.getInstance(BaseApplication.instance, path));
        HLSDatabase.cleanUp();
    }

    private static HlsSegment segment(String uri) {
        HlsSegment segment = new HlsSegment();
        segment.extInf = "#EXTINF:10,";
        segment.uri = uri;
        return segment;
    }

    private static MaterialRecord lesson(int bookId, int lessonId, long saveTime) {
        // Only the book, lesson and save time vary between these records.
        return new MaterialRecord(9, bookId, 3, 1, 0, lessonId, 0, 1, 12.5, 30, 60, 0, 1, saveTime);
    }

    private static LessonClick click(String contentId) {
        return new LessonClick("app", 9, 1, "1.0", 50, "3", "1", "7", "2", contentId, "", "", "", 1, 0, 0, 0);
    }

    private static ViewerStudy study(String tid, long actTime) {
        return new ViewerStudy("app", 9, 1, "1.0", actTime, "3", "1", "7", "v", tid, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void classroomsAreReadNewestJoinFirstWithTheirTemplates() throws Exception {
        ClassroomDatabase db = ClassroomDatabase.getInstance(BaseApplication.instance);
        List<ClassroomBook2> rooms = onWorker(() -> {
            // Group 5 is inserted twice, and the later row (A2, end 250, 13 users) replaces the
            // first. findByIds returns groups 6 and 5 only, since id 9 has no row. Group 6 comes
            // first, having the larger last value (3000 against 2000).
            db.classroomDataDao().insertAll(Arrays.asList(
                    new ClassroomBook2(5, "A", "a", 1, 30, 100L, 200L, 12, "T1", 1000L),
                    new ClassroomBook2(6, "B", null, 2, 60, 300L, 400L, 8, "T2", 3000L),
                    new ClassroomBook2(5, "A2", "a", 1, 30, 100L, 250L, 13, "T1", 2000L)));
            // Stored in classroom_book, which the raw query below reads back by id 70.
            db.gradeBookDao().insertAll(Arrays.asList(new ClassroomBook(70, "b70", 3, "c3", "Book", "W", null, 1, 2)));
            return db.classroomDataDao().findByIds(Arrays.asList(5, 6, 9));
        });
        assertEquals(2, rooms.size());
        assertEquals(6, rooms.get(0).groupId);
        assertNull(rooms.get(0).groupComment);
        assertEquals("A2", rooms.get(1).groupName);
        assertEquals(250L, rooms.get(1).groupPeriodEnd);
        assertEquals(13, rooms.get(1).gradeUserCnt);
        assertNull(onWorker(() -> db.classroomDataDao().findById(9)));

        List<UserResourceInfo> templates = onWorker(() -> {
            // Both templates have id 40, so findByTemplateIds matches on the second value (7 and
            // 8), not on id.
            db.userResourceDao().insertAll(Arrays.asList(
                    new UserResourceInfo(40, 7, "Notes", 1, 1, 2, "<p>", "http://t/7?a=1"),
                    new UserResourceInfo(40, 8, "Quiz", 2, 0, 3, "", "http://t/8?a=1")));
            return db.userResourceDao().findByTemplateIds(Collections.singletonList(8));
        });
        assertEquals(1, templates.size());
        assertEquals("Quiz", templates.get(0).title);
        assertEquals(40, templates.get(0).id);
        assertEquals(3, templates.get(0).state);
        Cursor c = onWorker(() -> db.query("SELECT name FROM classroom_book WHERE id = ?", new Object[]{70}));
        c.moveToNext();
        assertEquals("Book", c.getString(0));
        c.close();

        // a user's entries and a classroom's page records are replaced as the grade parser does
        List<ClassroomPageRecord> pages = onWorker(() -> {
            db.pageDao().insertAll(Arrays.asList(new ClassroomEntry(9, 5), new ClassroomEntry(9, 6), new ClassroomEntry(8, 5)));
            // deleteByUser removes both of user 9's entries but keeps user 8's; the reinsert
            // leaves user 9 one entry, shelf 6.
            db.pageDao().deleteByUser(9);
            db.pageDao().insertAll(Collections.singletonList(new ClassroomEntry(9, 6)));
            db.pageRecordDao().insertAll(Arrays.asList(new ClassroomPageRecord(5, 70, 3), new ClassroomPageRecord(6, 71, 3)));
            // Deleting group 6's page records leaves group 5's record for book 70.
            db.pageRecordDao().deleteByGroupIds(Collections.singletonList(6));
            return db.pageRecordDao().getPages(5);
        });
        assertEquals(1, onWorker(() -> db.pageDao().getEntries(9)).size());
        assertEquals(6, onWorker(() -> db.pageDao().getEntries(9)).get(0).shelfId);
        assertEquals(70, pages.get(0).bookId);
        assertEquals(0, onWorker(() -> db.pageRecordDao().getPages(6)).size());

        ClassroomProgress progress = onWorker(() -> {
            db.progressDao().insert(new ClassroomProgress(9, 2, 14, 70));
            // Same user, 2 and 14 as the first row: the second insert replaces it, so find gives
            // book 71. With 14 and 2 swapped, find returns null, so argument order matters.
            db.progressDao().insert(new ClassroomProgress(9, 2, 14, 71));
            return db.progressDao().find(9, 2, 14);
        });
        assertEquals(71, progress.bookId);
        assertNull(onWorker(() -> db.progressDao().find(9, 14, 2)));

        // the template load time is kept once per course of a company
        CourseExpandRecord loaded = onWorker(() -> {
            db.courseExpandRecordDao().insert(new CourseExpandRecord(40, 3, 1000L));
            // The second insert for course 40 and company 3 replaces the first, so the stored time
            // is 5000.
            db.courseExpandRecordDao().insert(new CourseExpandRecord(40, 3, 5000L));
            return db.courseExpandRecordDao().findByCourseAndTemplate(40, 3);
        });
        assertEquals(5000L, loaded.time);
    }

    @Test
    public void courseCardsKeepResourcesItemsInIndexOrderAndEachUsersCollects() throws Exception {
        CourseCardDatabase db = CourseCardDatabase.getInstance(BaseApplication.instance);
        // resource 8 of library 3; its items are stored under the library, its index under both
        CardResource found = onWorker(() -> {
            // The list of zip urls is stored and read back as the same two-element list; find(3,
            // 8) with the values swapped returns null.
            db.cardResourceDao().insert(new CardResource(8, 3, 50, "Cards", "v2", "http://r/", "f.h", "r.h", "i.json",
                    Arrays.asList("a.zip", "b.zip")));
            // Item 12 has no index entry, so findByResource returns only 13 and 11, in index
            // order. Item 13's position "1,2;3,4" becomes the numbers 1, 2, 3, 4, so positions[2]
            // is 3.
            db.courseItemDao().insertAll(Arrays.asList(item(3, 11, "0,10;10,5"), item(3, 12, "bad"), item(3, 13, "1,2;3,4")));
            db.relCourseItemGroupDao().insertAll(Arrays.asList(new ItemIndexEntry(3, 8, 13), new ItemIndexEntry(3, 8, 11)));
            return db.cardResourceDao().find(8, 3);
        });
        assertEquals(Arrays.asList("a.zip", "b.zip"), found.zipUrls);
        assertEquals("v2", found.version);
        assertNull(onWorker(() -> db.cardResourceDao().find(3, 8)));

        List<CourseItemCard> items = onWorker(() -> db.courseItemDao().findByResource(3, 8));
        assertEquals(2, items.size());
        assertEquals(13, items.get(0).itemId);
        assertEquals(3, items.get(0).positions[2]);
        assertEquals(11, items.get(1).itemId);

        // collects are replaced per course and user; another user's stay
        List<CourseItemCard> collected = onWorker(() -> {
            // Values follow course 50, group 3, resource 8, item, collect id, user and add time.
            // The first row is user 7's, the second user 9's.
            db.itemPositionDao().insertAll(Arrays.asList(new CourseChapter(50, 3, 8, 11, 1, 7, 100L),
                    new CourseChapter(50, 3, 8, 12, 2, 9, 100L)));
            // Removes only user 7's row for course 50; user 9's item 12 stays, as findByCourse(50,
            // 9) shows.
            db.itemPositionDao().deleteByCourse(50, 7);
            db.itemPositionDao().insertAll(Arrays.asList(new CourseChapter(50, 3, 8, 13, 3, 7, 200L),
                    new CourseChapter(50, 3, 8, 11, 4, 7, 300L)));
            // User 7 now has items 13 (add time 200) and 11 (300); item 11 comes first, so newer
            // add times come first.
            return db.courseItemDao().findByCourse(50, 7);
        });
        assertEquals(2, collected.size());
        assertEquals(11, collected.get(0).itemId);
        assertEquals(4, onWorker(() -> db.itemPositionDao().find(50, 7, 3, 11)).collectId);
        assertNull(onWorker(() -> db.itemPositionDao().find(50, 7, 3, 12)));
        assertEquals(1, onWorker(() -> db.itemPositionDao().findByCourse(50, 9)).size());

        // an exam state is set on resource 8 of library 3 only, not on the same id in library 4
        onWorker(() -> {
            // chapterDao and itemPositionDao use the same course_chapter rows: the state written
            // here is read back through itemPositionDao.find.
            db.chapterDao().insertAll(Collections.singletonList(new CourseChapter(50, 4, 8, 21, 5, 7, 400L)));
            // updateState(8, 3, 2) sets state 2 on resource 8 in group 3 only; the group 4 row
            // keeps state 0.
            db.chapterDao().updateState(8, 3, 2);
            return null;
        });
        assertEquals(2, onWorker(() -> db.itemPositionDao().find(50, 7, 3, 11)).state);
        assertEquals(0, onWorker(() -> db.itemPositionDao().find(50, 7, 4, 21)).state);
    }

    private static CourseItemCard item(int groupId, int itemId, String position) {
        return new CourseItemCard(groupId, itemId, "n" + itemId, "i" + itemId, "", position, "a.zip", 0, 0, "", 0, 0, "", 1, 1,
                "http://r/");
    }

    @Test
    public void promoKeepsOneDistributorAndCouponPerAppAndManagerUrl() throws Exception {
        PromoDatabase db = PromoDatabase.getInstance(BaseApplication.instance);
        DistributorInfo distributor = onWorker(() -> {
            // d1 and d2 share app id and url, so d2 replaces d1; d3, under another url, is kept
            // apart. App id 7 has no row, so findByKey returns null.
            db.distributorDao().save(distributor(1475918356, "http://m/a", "d1"));
            db.distributorDao().save(distributor(1475918356, "http://m/a", "d2"));
            db.distributorDao().save(distributor(1475918356, "http://m/b", "d3"));
            return db.distributorDao().findByKey(1475918356, "http://m/a");
        });
        assertEquals("d2", distributor.distributorId);
        assertEquals("p-d2", distributor.promotionId);
        assertNull(onWorker(() -> db.distributorDao().findByKey(7, "http://m/a")));

        CouponInfo coupon = new CouponInfo();
        coupon.appId = 1475918356;
        coupon.url = "http://m/a";
        coupon.couponId = "c9";
        coupon.userId = "u3";
        coupon.endTime = "2026-12-31";
        CouponInfo stored = onWorker(() -> {
            // The unset deviceId comes back null and the other fields come back as set; another
            // url under the same app id finds no coupon.
            db.couponDao().save(coupon);
            return db.couponDao().findByKey(1475918356, "http://m/a");
        });
        assertEquals("c9", stored.couponId);
        assertEquals("u3", stored.userId);
        assertNull(stored.deviceId);
        assertEquals("2026-12-31", stored.endTime);
        assertNull(onWorker(() -> db.couponDao().findByKey(1475918356, "http://m/b")));
    }

    private static DistributorInfo distributor(int appId, String url, String id) {
        DistributorInfo info = new DistributorInfo();
        info.appId = appId;
        info.url = url;
        info.distributorId = id;
        info.promotionId = "p-" + id;
        return info;
    }
}
