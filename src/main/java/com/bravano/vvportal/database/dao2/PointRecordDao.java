/*
 * Keeps point_record as a flat list of rows, each holding an assignment, a user and a point value.
 * The table can be cleared, filled from a list, or read back in full. Saving only adds rows, so
 * calling clearPointRecords first replaces the table's contents instead of adding to them.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.ArrayList;
import java.util.List;

public class PointRecordDao {
    private static volatile PointRecordDao instance;

        private PointRecordDao() {
        }

        public static PointRecordDao getInstance() {
            if (instance == null) {
                synchronized (PointRecordDao.class) {
                    if (instance == null) {
                        instance = new PointRecordDao();
                    }
                }
            }
            return instance;
        }

        public void clearPointRecords(DbConnection conn) {
            // The always-true "1=1" condition matches every row, so the table ends up empty.
            conn.delete("point_record", "1=1", null);
        }

        /**
         * Inserts one row per record and clears the shared ContentValues before each one. An empty
         * list inserts nothing.
         */
        public void savePointRecords(DbConnection conn, List<PointRecord> prList) {
            ContentValues values = new ContentValues();
            for (PointRecord pr : prList) {
                values.clear();

                values.put("assignment_id", pr.assignmentId);
                values.put("user_id", pr.userId);
                values.put("point", pr.point);

                conn.insert("point_record", null, values);
            }
        }

        public List<PointRecord> queryPointRecords(DbConnection conn) {
            List<PointRecord> list = new ArrayList<>();

            // There is no filter or sort order, so every row is returned in whatever order the
            // cursor gives. A null cursor yields an empty list.
            Cursor c = conn.query("point_record", null, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {

                    // The PointRecord constructor takes user_id, point and then assignment_id,
                    // which is not the order the columns are saved in.
                    PointRecord pr = new PointRecord(
                            c.getInt(c.getColumnIndex("user_id")),
                            c.getInt(c.getColumnIndex("point")),
                            c.getInt(c.getColumnIndex("assignment_id")));

                    list.add(pr);
                }
            }

            conn.closeCursor(c);

            return list;
        }
}
