/*
 * Replaces the stored channel display configs. Every channel_config row is deleted, then one row
 * per ChannelConfig is inserted with its name, type, mode, four colours and size, on a connection
 * the caller supplies. An empty list leaves the table empty.
 */
package com.bravano.vvportal.database.dao.main;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.ChannelConfig;

import java.util.List;

/**
 * The app's channel display configs (channel_config) from the app info; a new list replaces the
 * stored one.
 */
public class ChannelConfigDao {

    private ChannelConfigDao() {
    }

    private static volatile ChannelConfigDao instance;

    public static ChannelConfigDao getInstance() {
        if (instance == null) {
            synchronized (ChannelConfigDao.class) {
                if (instance == null) {
                    instance = new ChannelConfigDao();
                }
            }
        }
        return instance;
    }

    public void save(DbConnection db, List<ChannelConfig> list) {
        db.delete("channel_config", null, null);
        ContentValues cv = new ContentValues();
        // One ContentValues serves every insert. All ten keys are set on each pass, so no value
        // carries over from the previous config.
        for (ChannelConfig config : list) {
            cv.put("name", config.name);
            cv.put("type", config.type);
            cv.put("mode", config.mode);
            // The four colours are taken from the config's hex fields as given. Width, height and
            // radius are stored unchanged.
            cv.put("start_color", config.startColorHex);
            cv.put("end_color", config.endColorHex);
            cv.put("border_color", config.borderColorHex);
            cv.put("text_color", config.textColorHex);
            cv.put("width", config.width);
            cv.put("height", config.height);
            cv.put("radius", config.radius);
            db.insert("channel_config", null, cv);
        }
    }
}
