/*
 * Stores UserTag entries in send_user_tag as rows of user id, service id and service type. Entries
 * can be added one at a time, all deleted, or all read back. Adding never checks for an existing
 * equal row, so a tag added twice is stored twice.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.shop.UserTag;

import java.util.ArrayList;
import java.util.List;

public class SendUserTagDao {
    private static volatile SendUserTagDao instance;

        private SendUserTagDao() {
        }

        public static SendUserTagDao getInstance() {
            if (instance == null) {
                synchronized (SendUserTagDao.class) {
                    if (instance == null) {
                        instance = new SendUserTagDao();
                    }
                }
            }
            return instance;
        }

        /**
         * Each call inserts exactly one row, with no check for duplicates.
         */
        public void saveUserTag(DbConnection conn, UserTag userTag) {
            ContentValues values = new ContentValues();

            values.put("sut_user_id", userTag.userId);
            values.put("sut_service_id", userTag.serviceId);
            values.put("sut_service_type", userTag.serviceType);

            conn.insert("send_user_tag", null, values);
        }

        public void clearUserTags(DbConnection conn) {
            // The "1=1" condition matches every row, so the whole table is emptied.
            conn.delete("send_user_tag", "1=1", null);
        }

        public List<UserTag> queryUserTags(DbConnection conn) {
            List<UserTag> list = new ArrayList<>();

            // Reads every row with no filter or order. A null cursor gives an empty list.
            Cursor c = conn.query("send_user_tag", null, null, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    // The constructor arguments are user id, service id and service type, in the
                    // same order as the columns saveUserTag writes.
                    list.add(new UserTag(
                            c.getInt(c.getColumnIndex("sut_user_id")),
                            c.getInt(c.getColumnIndex("sut_service_id")),
                            c.getInt(c.getColumnIndex("sut_service_type"))));
                }
            }

            conn.closeCursor(c);

            return list;
        }
}
