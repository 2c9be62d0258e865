/*
 * Mirrors the app info's start-up ads in the app_ad table and reads them back. save deletes every
 * stored row and inserts one row per ad, flattening its ImageUrls into three image columns.
 * queryAll rebuilds each ad, nesting those columns in an ImageUrls again. Both methods work on the
 * caller's DbConnection; the class holds nothing but its shared instance.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-up ads kept in app_ad, one row an ad with its three image URLs.
 */
public class AppAdInfoDao {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AppAdInfoDao instance;

    private AppAdInfoDao() {
    }

    public static AppAdInfoDao getInstance() {
        if (instance == null) {
            synchronized (AppAdInfoDao.class) {
                if (instance == null) {
                    instance = new AppAdInfoDao();
                }
            }
        }
        return instance;
    }

    /** The app info's ads in place of the stored ones, in their order. */
    public void save(DbConnection conn, List<AppInfoRespBean.AppAdInfo> ads) {
        // Clearing first makes ads the server no longer sends disappear; an empty list leaves
        // app_ad empty.
        conn.delete("app_ad", null, null);
        for (AppInfoRespBean.AppAdInfo ad : ads) {
            ContentValues cv = new ContentValues();
            cv.put("link", ad.link);
            // ad.imageUrls must be non-null here, or the loop throws with the table already
            // emptied.
            cv.put("image_t1", ad.imageUrls.t1);
            cv.put("image_t2", ad.imageUrls.t2);
            cv.put("image_t3", ad.imageUrls.t3);
            cv.put("duration", ad.duration);
            cv.put("skip_status", ad.skipStatus);
            cv.put("link_status", ad.linkStatus);
            cv.put("logo_status", ad.logoStatus);
            cv.put("logo_url", ad.logoUrl);
            cv.put("memo", ad.memo);
            conn.insert("app_ad", null, cv);
        }
    }

    /** Every stored ad in the order it was saved; empty when there is none. */
    public List<AppInfoRespBean.AppAdInfo> queryAll(DbConnection conn) {
        List<AppInfoRespBean.AppAdInfo> list = new ArrayList<>();
        Cursor c = conn.query("app_ad", null, null, null, null, null, null);
        // A null cursor skips the loop and yields an empty list, and closeCursor is still reached
        // below.
        if (c != null) {
            while (c.moveToNext()) {
                // Columns are looked up by name, so the arguments follow the AppAdInfo
                // constructor's order, not the table's. duration comes back as a long and memo as
                // an int.
                list.add(new AppInfoRespBean.AppAdInfo(
                        c.getString(c.getColumnIndex("link")),
                        new AppInfoRespBean.AppAdInfo.ImageUrls(
                                c.getString(c.getColumnIndex("image_t1")),
                                c.getString(c.getColumnIndex("image_t2")),
                                c.getString(c.getColumnIndex("image_t3"))),
                        c.getLong(c.getColumnIndex("duration")),
                        c.getInt(c.getColumnIndex("skip_status")),
                        c.getInt(c.getColumnIndex("link_status")),
                        c.getInt(c.getColumnIndex("logo_status")),
                        c.getString(c.getColumnIndex("logo_url")),
                        c.getInt(c.getColumnIndex("memo"))));
            }
        }
        conn.closeCursor(c);
        return list;
    }
}
