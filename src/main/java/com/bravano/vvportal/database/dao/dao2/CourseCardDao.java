/*
 * Reads course_card rows for a comma-separated id string, querying one id at a time. It opens a
 * DatabaseManager connection before the loop and closes it after all ids are done.
 */
package com.bravano.vvportal.database.dao.dao2;

import android.database.Cursor;

import com.bravano.vvportal.database.entity.CourseCard;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Course card settings (course_card, one row per course), read for a series' comma-separated
 * course ids, in the order of those ids.
 */
public class CourseCardDao {

    private CourseCardDao() {
    }

    private static volatile CourseCardDao instance;

    public static CourseCardDao getInstance() {
        if (instance == null) {
            synchronized (CourseCardDao.class) {
                if (instance == null) {
                    instance = new CourseCardDao();
                }
            }
        }
        return instance;
    }

    public List<CourseCard> queryByIds(String courseIds) {
        List<CourseCard> list = new ArrayList<>();
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // Each id is trimmed, so "3, 7" queries 3 and then 7. An id with no row adds nothing, so
        // the result can be shorter than the id list. A repeated id yields its card twice.
        for (String id : courseIds.split(",")) {
            Cursor cursor = db.query("course_card", new String[]{"course_id", "card_display_type",
                    "card_background_color", "is_collect", "is_collected_group", "is_error_item"},
                    "course_id =?", new String[]{id.trim()}, null, null, null);
            // Only the first matching row is read, which is enough with one row per course.
            if (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the projection order above: course_id,
                // card_display_type, card_background_color (read as a string), then the three flag
                // columns.
                list.add(new CourseCard(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)));
            }
            db.closeCursor(cursor);
        }
        // Balances the openDatabase call made before the loop.
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }
}
