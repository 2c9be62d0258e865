/*
 * Reads the stored point assignments back as AssignmentBean objects. queryAll walks every row of
 * the assignment table and rebuilds each bean from flat columns, folding them into its three
 * nested parts: time window, points per completion and points cap. The class has no write method
 * and works through the caller's DbConnection.
 */
package com.bravano.vvportal.database.dao2;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The point assignments kept in assignment, one row an assignment with its time window, points
 * per completion and points limit.
 */
public class AssignmentDao {
    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile AssignmentDao instance;

    private AssignmentDao() {
    }

    public static AssignmentDao getInstance() {
        if (instance == null) {
            synchronized (AssignmentDao.class) {
                if (instance == null) {
                    instance = new AssignmentDao();
                }
            }
        }
        return instance;
    }

    /** Every stored assignment in the order it was saved; empty when there is none. */
    public List<AppInfoRespBean.AssignmentBean> queryAll(DbConnection conn) {
        List<AppInfoRespBean.AssignmentBean> list = new ArrayList<>();
        // The whole table is read with no selection and no sort.
        Cursor c = conn.query("assignment", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // limit_time_status, start and end form AssignmentLimitTime, with both times read
                // as long. finished_bp with finished_frequency form AssignmentFinishedBp, and
                // limit_bp_status with limit_bp_upper_limit form AssignmentLimitBp.
                list.add(new AppInfoRespBean.AssignmentBean(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("name")),
                        c.getInt(c.getColumnIndex("action")),
                        c.getInt(c.getColumnIndex("type")),
                        c.getInt(c.getColumnIndex("cycle")),
                        new AppInfoRespBean.AssignmentBean.AssignmentLimitTime(
                                c.getInt(c.getColumnIndex("limit_time_status")),
                                c.getLong(c.getColumnIndex("limit_time_start")),
                                c.getLong(c.getColumnIndex("limit_time_end"))),
                        new AppInfoRespBean.AssignmentBean.AssignmentFinishedBp(
                                c.getInt(c.getColumnIndex("finished_bp")),
                                c.getInt(c.getColumnIndex("finished_frequency"))),
                        new AppInfoRespBean.AssignmentBean.AssignmentLimitBp(
                                c.getInt(c.getColumnIndex("limit_bp_status")),
                                c.getInt(c.getColumnIndex("limit_bp_upper_limit"))),
                        c.getString(c.getColumnIndex("description"))));
            }
        }
        // This is reached with a null cursor too, which then returns the empty list.
        conn.closeCursor(c);
        return list;
    }
}
