/*
 * Replaces the pages stored for one library and entry code: it deletes the old micro_page rows,
 * then inserts one row for each MicroPage in list order. The instance is a lazily created
 * singleton.
 */
package com.bravano.vvportal.microlib.db.relation;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.bean.MicroPage;

import java.util.List;

/**
 * The pages of one entry of a micro library (micro_page), in the order given; a new list replaces
 * the stored one.
 */
public class MicroPageDb {

    private MicroPageDb() {
    }

    private static volatile MicroPageDb instance;

    public static MicroPageDb getInstance() {
        if (instance == null) {
            synchronized (MicroPageDb.class) {
                if (instance == null) {
                    instance = new MicroPageDb();
                }
            }
        }
        return instance;
    }

    public void savePages(int libraryId, String entryCode, List<MicroPage> pageList) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Only the rows of this library and entry code are removed, so the pages of other entry
        // codes stay stored.
        db.delete("micro_page", "library_id =? AND entry_code =?", new String[]{String.valueOf(libraryId), entryCode});
        ContentValues cv = new ContentValues();
        // library_id is the key column taken from the argument. The page's own libId is stored
        // separately in lib_id, and the two are not compared.
        cv.put("library_id", libraryId);
        cv.put("entry_code", entryCode);
        // pageList must not be null, because it is iterated without a check after the delete. An
        // empty list leaves the entry with no pages.
        for (MicroPage page : pageList) {
            cv.put("page_id", page.pageId);
            cv.put("name", page.name);
            cv.put("name_en", page.nameEn);
            // The page's order is stored in page_order. It is the same value MicroPage.compareTo
            // sorts on, so pages read back can be ordered the same way.
            cv.put("page_order", page.order);
            cv.put("display", page.display);
            cv.put("type", page.type);
            cv.put("company_id", page.companyId);
            cv.put("lib_id", page.libId);
            db.insert("micro_page", null, cv);
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
