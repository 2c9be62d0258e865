/*
 * Keeps module_config equal to the last module list handed in. save empties the table, then adds
 * one row per entry, through the caller's connection.
 */
package com.bravano.vvportal.database.dao.main;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import java.util.List;

/**
 * The app's module settings from the app info (module_config); a new list replaces the stored one.
 */
public class ModuleConfigDao {

    private ModuleConfigDao() {
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ModuleConfigDao instance;

    public static ModuleConfigDao getInstance() {
        if (instance == null) {
            synchronized (ModuleConfigDao.class) {
                if (instance == null) {
                    instance = new ModuleConfigDao();
                }
            }
        }
        return instance;
    }

    /**
     * The delete runs before any insert, so modules from an earlier list never survive, and an
     * empty list leaves the table empty. A null list throws only after the table has been cleared.
     */
    public void save(DbConnection db, List<AppInfoRespBean.ModuleConfig> list) {
        db.delete("module_config", null, null);
        // One ContentValues serves every row, because each pass overwrites all three keys.
        ContentValues cv = new ContentValues();
        for (AppInfoRespBean.ModuleConfig item : list) {
            cv.put("type", item.type);
            cv.put("status", item.status);
            cv.put("name", item.name);
            db.insert("module_config", null, cv);
        }
    }
}
