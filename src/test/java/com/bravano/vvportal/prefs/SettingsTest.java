/*
 * Checks AppSettings and its companion settings classes against preferences. It covers default and
 * changed tab names, fields saved from a Gson-parsed app-info bean, and identity written into the
 * app config. It also covers book background ids, reader and media toggles, paired series configs,
 * and applying a theme. The last test moves a stored page name from ThemeSettings' preferences
 * into the series_channel_name table.
 */
package com.bravano.vvportal.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void appInfoAndTabNamesAreStored() {
        // Defaults are read before anything is written.
        assertEquals("Bookshelf", AppSettings.getPageBsName());
        assertEquals("Me", AppSettings.getPagePerName());
        AppSettings.setPageBsName("Shelf");
        assertEquals("Shelf", AppSettings.getPageBsName());

        // Gson sets only the fields present in the JSON. The test expects a setting012 of 1.5 to
        // read back as category type 2.
        AppInfoRespBean bean = new Gson().fromJson(
                "{\"appType\":5,\"coinName\":\"coins\",\"updateUrl\":\"http://update\",\"setting012\":1.5}", AppInfoRespBean.class);
        AppSettings.saveAppInfo(bean);
        assertEquals(5, AppSettings.getAppType());
        assertEquals("coins", AppSettings.getCoinName());
        assertEquals("http://update", AppSettings.getUpdateUrl());
        assertEquals(2, AppSettings.getCategoryType());

        // Only the third value is checked, and it must land in BaseApplication's appConfig rather
        // than only in preferences.
        AppSettings.saveAppIdentity("is", "ts", "tstd");
        assertEquals("tstd", BaseApplication.instance.appConfig.appTstd);
    }

    @Test
    public void bookBackgroundIdsAreAllOrNothing() {
        // Five ids saved together must read back in the same order.
        AppSettings.saveBookBackground(3, 7, 12, 40, 41);
        assertEquals(Arrays.asList(3, 7, 12, 40, 41), AppSettings.getBookBackgroundIds());
        // Writing "3_x_12" straight to the key makes one part non-numeric. The getter then returns
        // an empty list instead of the ids it could read.
        AppSettings.prefs.edit().putString("book_background_str", "3_x_12").commit();
        assertEquals(Collections.emptyList(), AppSettings.getBookBackgroundIds());
    }

    @Test
    public void readerAndMediaSettingsAreKeptApart() {
        EpubSettings.setEpubFontSize(24);
        EpubSettings.setEpubPageColor("#000000");
        assertEquals(24, EpubSettings.getEpubFontSize());
        assertEquals("#000000", EpubSettings.getEpubPageColor());

        MultimediaSettings.setSubtitleEnabled(true);
        MultimediaSettings.setSubtitleShown(false);
        assertTrue(MultimediaSettings.isSubtitleEnabled());
        assertFalse(MultimediaSettings.isSubtitleShown());
    }

    @Test
    public void functionPairsAreReplacedTogether() {
        FunctionSettings.saveSeriesConfig(4, "ability", 9, "achievement");
        Pair<Integer, String> first = FunctionSettings.getAbilitySeries();
        Pair<Integer, String> second = FunctionSettings.getGrowthSeries();
        assertEquals(4, (int) first.first);
        assertEquals("ability", first.second);
        assertEquals(9, (int) second.first);
        assertEquals("achievement", second.second);
    }

    @Test
    public void themeIsAppliedAndOldPageNamesMoveToTheDatabase() throws Exception {
        // applyTheme stores the values; applyCurrentTheme copies them into BaseApplication's
        // themeInfo, which is what the assertions read.
        ThemeSettings.applyTheme(Color.RED, "cover.png");
        ThemeSettings.applyCurrentTheme();
        assertEquals(Color.RED, BaseApplication.instance.themeInfo.color);
        assertEquals("cover.png", BaseApplication.instance.themeInfo.loginCoverUrl);

        // ThemeSettings' prefs is a private static field, so it is read by reflection with a null
        // receiver.
        Field field = ThemeSettings.class.getDeclaredField("prefs");
        field.setAccessible(true);
        SharedPreferences prefs = (SharedPreferences) field.get(null);
        prefs.edit().putString("page_name3", "Books").commit();
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // For app id 7, the "page_name3" value must become a row with page_id 3 and target_app_id
        // 7, and the key must leave preferences.
        ThemeSettings.migratePageNames(db, 7);
        Cursor cursor = db.rawQuery("SELECT name_text FROM series_channel_name WHERE page_id=3 AND target_app_id=7", null);
        assertTrue(cursor.moveToNext());
        assertEquals("Books", cursor.getString(0));
        // The cursor is closed through the connection before the database is closed.
        db.closeCursor(cursor);
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(prefs.contains("page_name3"));
    }
}
