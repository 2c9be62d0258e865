package com.bravano.vvportal.database.dao2;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The store backgrounds kept in background, one row a background.
 */
public class BackgroundDao {
    private static volatile BackgroundDao instance;

    private BackgroundDao() {
    }

    public static BackgroundDao getInstance() {
        if (instance == null) {
            synchronized (BackgroundDao.class) {
                if (instance == null) {
                    instance = new BackgroundDao();
                }
            }
        }
        return instance;
    }

    /** One Background for each stored row (the bean has no fields yet); empty when there is none. */
    public List<AppInfoRespBean.Background> queryAll(DbConnection conn) {
        List<AppInfoRespBean.Background> list = new ArrayList<>();
        // No column is read; only the number of rows matters, and each row becomes an empty bean.
        Cursor c = conn.query("background", null, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(new AppInfoRespBean.Background());
            }
        }
        conn.closeCursor(c);
        return list;
    }
}
