/*
 * Replaces the stored app list. All app_item rows are deleted, then one row with app id, name and
 * icon URL is inserted per item, on a connection the caller supplies. An empty list leaves the
 * table empty.
 */
package com.bravano.vvportal.database.dao.main;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import java.util.List;

/**
 * The apps the server lists for this app (app_item); a new list replaces the stored one.
 */
public class AppItemDao {

    private AppItemDao() {
    }

    private static volatile AppItemDao instance;

    public static AppItemDao getInstance() {
        if (instance == null) {
            synchronized (AppItemDao.class) {
                if (instance == null) {
                    instance = new AppItemDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, List<AppInfoRespBean.AppItem> list) {
        db.delete("app_item", null, null);
        ContentValues cv = new ContentValues();
        // The ContentValues is reused, and all three keys are set on every pass, so each row holds
        // only its own item's values.
        for (AppInfoRespBean.AppItem item : list) {
            cv.put("app_id", item.appId);
            cv.put("name", item.name);
            cv.put("icon_url", item.iconUrl);
            db.insert("app_item", null, cv);
        }
    }
}
