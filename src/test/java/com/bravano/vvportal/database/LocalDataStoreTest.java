/*
 * Walks LocalDataStore through one session on the main database. It covers member rows for
 * logged-in users and visitors, the client setting loaded into BaseApplication's AppInfo, and the
 * times that decide whether cached API results are stale. The steps build on each other: for
 * example, loadClientSetting reads the setting, the OSS url and the ad row written just before it.
 * A connection is opened before the test and closed after it.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.db.relation.MicroLib;
import com.bravano.vvportal.model.AppInfo;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.FunctionSettings;
import com.bravano.vvportal.response2.ApiRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {
    private DbConnection conn;
    private final LocalDataStore store = LocalDataStore.getInstance();

    @Before
    public void open() {
        conn = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * The login name and token are "m" and "token" followed by the id, so members can be told
     * apart by their token.
     */
    private static UserInfo member(int id, int type, String nickname) {
        return new UserInfo(id, type, 1, 0L, 2.5, "m" + id, "token" + id, nickname, "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L);
    }

    @Test
    public void membersClientSettingAndApiTimes() {
        store.insertMember(conn, member(9, 2, "visitor"));
        store.saveLoggedInMember(conn, member(5, 1, "first"));
        // A second logged-in member should take the login slot, so member 6 replaces member 5.
        store.saveLoggedInMember(conn, member(6, 1, "second"));

        // Index 0 holds the logged-in member and index 1 holds the visitor.
        UserInfo[] members = store.getLoginAndVisitorMembers(conn);
        assertEquals(6, members[0].id);
        assertEquals("second", members[0].nickname);
        assertEquals("token6", members[0].loginToken);
        assertEquals(9, members[1].id);

        store.logoutAllVisitors(conn);
        // After logoutAllVisitors the login slot reads null.
        assertEquals(null, store.getLoginAndVisitorMembers(conn)[0]);

        store.saveClientSetting(conn, 1, "app-x", 7, "corp", "coins", "http://speed", "http://share");
        store.setSpeedOssUrl(conn, "http://oss");
        ContentValues ad = new ContentValues();
        ad.put("link", "http://ad");
        // The .gif name is the ad's only image, and isGif() is checked on it below.
        ad.put("image_t3", "anim.gif");
        ad.put("duration", 4);
        conn.insert("app_ad", null, ad);
        FunctionSettings.setAdShowLimit(3);

        // Fills BaseApplication.instance.appInfo from the setting, the OSS url, the app_ad rows
        // and the ad show limit in FunctionSettings.
        store.loadClientSetting(conn);

        AppInfo info = BaseApplication.instance.appInfo;
        assertEquals("http://share", info.shareUrl);
        assertEquals("http://oss", info.speedOssUrl);
        assertEquals(7, info.companyId);
        assertEquals("coins", info.coinName);
        assertEquals(1, info.ads.size());
        assertTrue(info.ads.get(0).isGif());
        assertEquals(3, info.adShowConfig.limit);
        assertTrue(info.assignments.isEmpty());

        // The same series and channel are saved twice and then a second channel once, and the test
        // expects one row per pair, so two rows.
        store.saveSeriesChannelApiTime(conn, 3, 1);
        store.saveSeriesChannelApiTime(conn, 3, 1);
        store.saveSeriesChannelApiTime(conn, 3, 2);
        Cursor c = conn.query("series_channel_api_time_new", null, null, null, null, null, null);
        assertEquals(2, c.getCount());
        conn.closeCursor(c);
        // The pair 3 and 2 was saved, so it is not stale; series 4 never was, so it is stale.
        assertFalse(ApiRequests.isCacheStaleWithIds(conn, -2, 3, 2));
        assertTrue(ApiRequests.isCacheStaleWithIds(conn, -2, 4, 2));

        // api_request rows are only updated, never added
        store.updateApiRequestTime(conn, 11);
        // No api_request row exists for 11, so the local time reads 0, and a time of 0 counts as
        // stale.
        assertEquals(0, store.getApiLocalTime(conn, 11));
        assertTrue(ApiRequests.isCacheStale(conn, 11));

        MicroLib.getInstance().saveChannelRequestTime(7, 2, 5, "cat", 30);
        assertTrue(MicroLib.getInstance().getApiTime(7, 2, 5, "cat", 30) > 0);
        // Request times are matched on all five values, so changing only the name to "dog" finds
        // no time.
        assertEquals(0, MicroLib.getInstance().getApiTime(7, 2, 5, "dog", 30));
        // isCacheStaleFull passes id2 before id1
        assertFalse(ApiRequests.isCacheStaleFull(conn, 30, 2, 7, 5, "cat", true));
    }
}
