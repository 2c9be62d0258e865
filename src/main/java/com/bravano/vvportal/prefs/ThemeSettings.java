/*
 * Keeps the theme's background colour and login cover URL in a private preferences file and
 * mirrors them into BaseApplication.instance.themeInfo. applyTheme saves new values and then
 * updates themeInfo, while applyCurrentTheme loads the saved values into it. migratePageNames
 * moves legacy numbered page-title keys from this file into the database through PageNameMigrator,
 * removing each key as it goes.
 */
package com.bravano.vvportal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.touchv.portal.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.PageNameMigrator;
import com.bravano.vvportal.database.helper.connection.DbConnection;

import java.util.Map;

public final class ThemeSettings {
    private static SharedPreferences prefs = BaseApplication.instance.getSharedPreferences("com.bravano.vvportal.theme", Context.MODE_PRIVATE);

    private static int getBgColor() {
        // Falls back to the bg_main colour resource, looked up on each call, until applyTheme
        // stores a colour.
        return prefs.getInt("bg_color", BaseApplication.instance.getResources().getColor(R.color.bg_main));
    }

    private static String getLoginCoverUrl() {
        return prefs.getString("login_cover_url", "");
    }

    public static void applyTheme(int bgColor, String loginCoverUrl) {
        setBgColor(bgColor);
        setLoginCoverUrl(loginCoverUrl);

        // Both values are saved before themeInfo is updated, so applyCurrentTheme later restores
        // the same theme.
        BaseApplication.instance.themeInfo.update(bgColor, loginCoverUrl);
    }

    public static void applyCurrentTheme() {
        int bgColor = getBgColor();
        String loginCoverUrl = getLoginCoverUrl();

        // Pushes the stored values, or the defaults when nothing is saved, into themeInfo without
        // writing anything.
        BaseApplication.instance.themeInfo.update(bgColor, loginCoverUrl);
    }

    private static void setBgColor(int bgColor) {
        prefs.edit().putInt("bg_color", bgColor).apply();
    }

    private static void setLoginCoverUrl(String loginCoverUrl) {
        prefs.edit().putString("login_cover_url", loginCoverUrl).apply();
    }

    /** 将 "page_name" 加序号的旧键写入数据库后删除 */
    public static void migratePageNames(DbConnection connection, int clientId) {
        Map<String, ?> all = prefs.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            String key = e.getKey();
            // Only keys that begin with page_name are moved; bg_color and login_cover_url stay in
            // place.
            if (key.startsWith("page_name")) {
                String titleObj = e.getValue().toString();
                // Drops the nine-character page_name prefix, so "page_name3" gives position 3; the
                // rest of the key must be an integer.
                int position = Integer.parseInt(key.substring(9));
                PageNameMigrator.migrate(connection, position, clientId, titleObj);
                // Each key is removed right after its value is passed to the database, so a second
                // run finds nothing left to move.
                prefs.edit().remove(key).apply();
            }
        }
    }
}
