/*
 * Checks what the parser-side DAOs and relation classes store: micro pages and item marks, course
 * rows in the course database, baby and purchase rows, search keywords, services and read web
 * items, course cards, book rows and book trials. Most tests open the main or course connection,
 * write through the class under test, read back with column() or a DAO query, and then close.
 * MicroPageDb, ItemMarkDao, LocalStore, CourseCardDao and the trial relations take no connection
 * argument, so they are called around the test's own open and close.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyInfo2;
import com.bravano.vvportal.classroom.match.ResourceInfo;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.database.dao.course.BookKindDao;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao.course.CourseMediaDao;
import com.bravano.vvportal.database.dao.course.CourseTemplateDao;
import com.bravano.vvportal.database.dao.dao2.CourseCardDao;
import com.bravano.vvportal.database.dao.main.BabyInfoDao;
import com.bravano.vvportal.database.dao2.BabyDao;
import com.bravano.vvportal.database.dao2.BookDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.entity.BookKindInfo;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.store.LocalStore;
import com.bravano.vvportal.microlib.bean.MicroPage;
import com.bravano.vvportal.microlib.db.relation.BookTrialRelation;
import com.bravano.vvportal.microlib.db.relation.ItemMarkDao;
import com.bravano.vvportal.microlib.db.relation.MicroLibRelation;
import com.bravano.vvportal.model.BannerItem;
import com.bravano.vvportal.model.BookTrial;
import com.bravano.vvportal.model.ServiceItem;
import com.bravano.vvportal.model.WebItem;
import com.bravano.vvportal.multimedia.model.CourseInfo;
import com.bravano.vvportal.microlib.db.relation.MicroPageDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParserDaosTest {

    /**
     * Returns the first column of every row as text, comma-joined in cursor order, or an empty
     * string when there are no rows; this checks both which rows remain and their order.
     */
    private static String column(DbConnection db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
        c.close();
        return sb.toString();
    }

    @Test
    public void microPagesReplacePerEntryAndMarksAreRead() {
        MicroPageDb.getInstance().savePages(3, "e1", Arrays.asList(new MicroPage(1, "a", "", 1, 1, 0, 5, 3)));
        // A second save for library 3 and entry e1 replaces the first, so only pages b and c
        // remain.
        MicroPageDb.getInstance().savePages(3, "e1", Arrays.asList(new MicroPage(2, "b", "", 1, 1, 0, 5, 3),
                new MicroPage(4, "c", "", 2, 1, 0, 5, 3)));
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        assertEquals("b,c", column(db, "SELECT name FROM micro_page WHERE entry_code = ?", "e1"));
        ContentValues cv = new ContentValues();
        // The mark is inserted raw; isMarked finds it with the same five values, and item 3 has no
        // mark.
        cv.put("sublib_id", 1);
        cv.put("item_id", 2);
        cv.put("company_id", 5);
        cv.put("library_id", 3);
        cv.put("company_identifier", "co");
        db.insert("micro_item_mark", null, cv);
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(ItemMarkDao.getInstance().isMarked(1, 2, 5, 3, "co"));
        assertFalse(ItemMarkDao.getInstance().isMarked(1, 3, 5, 3, "co"));
    }

    @Test
    public void courseRowsAreOnePerBookAndReplacedPerCourse() {
        CourseDbConnection c = CourseDbHolder.getInstance().openDatabase();
        BookKindDao.getInstance().save(c, new BookKindInfo(1, 8, 0));
        // Two saves for book 8 keep one row, holding the later kind 2.
        BookKindDao.getInstance().save(c, new BookKindInfo(2, 8, 1));
        assertEquals("2", column(c, "SELECT book_kind FROM book_kind WHERE book_id = ?", "8"));
        CourseTemplateDao.saveTemplates(c, 8, Arrays.asList(new ResourceInfo(1, 0, "old", 0, 1, 0, "")));
        // The second template list for course 8 replaces the first, so only "new" remains.
        CourseTemplateDao.saveTemplates(c, 8, Arrays.asList(new ResourceInfo(2, 0, "new", 0, 1, 0, "")));
        assertEquals("new", column(c, "SELECT title FROM course_template WHERE course_id = ?", "8"));
        // Course 8 has no row yet, so its update time is 0; saving its detail with the time 500
        // makes the same lookup return 500.
        assertEquals(0, CourseDao.getInstance().getUpdateTime(c, 8));
        CourseMediaDao.getInstance().saveBookDetail(c, new CourseInfo(8, 1, "c", "", "", "", 500L, 0, 2, 0L, null, null, 0, 0, null, null));
        assertEquals(500, CourseDao.getInstance().getUpdateTime(c, 8));
        CourseDbHolder.getInstance().closeDatabase();
    }

    @Test
    public void userRowsAndKeywordsAreSaved() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        BabyInfoDao.getInstance().save(db, new BabyInfo(7, 1, 0L, 0, 1, 0L, "Ann", "A", null, null));
        // The second save for user 7 replaces the first, so only blood type B remains.
        BabyInfoDao.getInstance().save(db, new BabyInfo(7, 2, 0L, 0, 1, 0L, "Ann", "B", null, null));
        assertEquals("B", column(db, "SELECT blood_type FROM baby_info WHERE user_id = ?", "7"));
        BabyDao.getInstance().insert(db, new BabyInfo2(1, 7, 3.5, 50, 34, 10L));
        BabyDao.getInstance().insert(db, new BabyInfo2(2, 7, 4.0, 54, 36, 20L));
        assertEquals(2, BabyDao.getInstance().queryAll(db).size());
        // replaceAll leaves only the new record, with height 58; the delta of 0 asks for an exact
        // match.
        BabyDao.getInstance().replaceAll(db, new BabyInfo2(3, 7, 5.0, 58, 38, 30L));
        assertEquals(58, BabyDao.getInstance().queryAll(db).get(0).height, 0);
        // The first save for these keys returns -66666 and the second returns 100, the time the
        // first save stored.
        assertEquals(-66666L, UserSession.savePurchase(db, 7, 4, 2, 1, 100L, "c", null, false));
        assertEquals(100L, UserSession.savePurchase(db, 7, 4, 2, 1, 200L, "c", null, false));
        LocalStore.saveSearchKeywords(Arrays.asList("x", "y"));
        // A later save replaces the whole keyword list, so only z remains.
        LocalStore.saveSearchKeywords(Collections.singletonList("z"));
        assertEquals("z", column(db, "SELECT keyword FROM search_keyword"));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void servicesAndReadWebItemsAreFound() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        CourseCardRepository repo = CourseCardRepository.getInstance();
        assertFalse(repo.hasService(db, 5, 2));
        repo.saveServices(db, Arrays.asList(new ServiceItem(5, 0, "s", 0L, "", "", 1, 2)), 3);
        assertTrue(repo.hasService(db, 5, 2));
        // The 2 and 5 among the arguments match the service pair that isServiceRead looks up
        // below.
        WebItem web = new WebItem(9, 0, "", "", 0, 2, 5, 0, 0, 0, "", "", false, "", 0, 0L, "", 0L, "",
                0, 0, 0, 0, 0, 0, 0, "", 0L, 0, "", "", "", 0, 0, 0, 0);
        repo.saveWebItem(db, web);
        assertFalse(repo.isServiceRead(db, 5, 2));
        web.read = true;
        // Saving the same item again with read set updates its row, and the service now reads as
        // read.
        repo.saveWebItem(db, web);
        assertTrue(repo.isServiceRead(db, 5, 2));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void courseCardsAreReadInIdOrder() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        for (int id : new int[]{4, 6}) {
            ContentValues cv = new ContentValues();
            cv.put("course_id", id);
            // The display type is id times 10, so course 6 has 60 and course 4 has 40.
            cv.put("card_display_type", id * 10);
            db.insert("course_card", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
        // Course 5 has no row, and the two cards found come back in the order of the id string: 6
        // first, then 4.
        java.util.List<com.bravano.vvportal.database.entity.CourseCard> cards = CourseCardDao.getInstance().queryByIds("6,5,4");
        assertEquals(2, cards.size());
        assertEquals(60, cards.get(0).cardDisplayType);
        assertEquals(4, cards.get(1).courseId);
    }

    @Test
    public void contentRowsAreOnePerIdAndType() {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        BannerItem item = new BannerItem(5, 1) { };
        item.name = "old";
        BookDao.getInstance().save(db, 1, item);
        item.name = "new";
        BookDao.getInstance().save(db, 1, item);
        // Book 5 saved again as type 1 replaces its name, and saved as type 2 adds a second row,
        // so two rows named new remain.
        BookDao.getInstance().save(db, 2, item);
        assertEquals("new,new", column(db, "SELECT name FROM book WHERE book_id = ?", "5"));
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void bookTrialIsOnePerBookAndReadBack() {
        assertNull(MicroLibRelation.getInstance().getTrial(6));
        BookTrialRelation.getInstance().save(new BookTrial(6, 2, 1, 3, 4, "b6", 0, 7, 10L, 20L), 6);
        // The second save for book 6 replaces the first, so search limit 5 and end date 30 are
        // read back.
        BookTrialRelation.getInstance().save(new BookTrial(6, 2, 1, 5, 4, "b6", 0, 7, 10L, 30L), 6);
        BookTrial trial = MicroLibRelation.getInstance().getTrial(6);
        assertEquals(5, trial.searchLimit);
        assertEquals(30L, trial.endDate);
        assertEquals("b6", trial.bookIdentifier);
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Exactly one book_trial row remains after the two saves.
        assertEquals("6", column(db, "SELECT book_id FROM book_trial"));
        DatabaseManager.getInstance().closeDatabase();
    }
}
