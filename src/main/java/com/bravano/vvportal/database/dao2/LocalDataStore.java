/*
 * Stores and reads local app state in SQLite: the member rows for the logged-in user and the
 * visitor, refresh timestamps for channel pages and API calls, and a single-row client_setting
 * table. Almost every method takes a caller-supplied DbConnection, opens its own cursor and closes
 * it with closeCursor. getAppIdentifierAndCompany is the exception: it takes a raw SQLiteDatabase
 * and closes its cursor directly. Member rows are written through memberToValues and read back
 * through cursorToMember, which use the same column names. Login state lives in
 * member_login_status, where 1 means logged in and 2 means logged out. loadClientSetting copies
 * the stored client settings, plus ad, assignment and background lists from other DAOs, into
 * BaseApplication.instance.appInfo.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.model.AppConfig;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.prefs.FunctionSettings;
import com.bravano.vvportal.prefs.ThemeSettings;

import java.util.List;

public class LocalDataStore {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile LocalDataStore instance;

    public static LocalDataStore getInstance() {
        if (null == instance) {
            synchronized (LocalDataStore.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (null == instance) {
                    instance = new LocalDataStore();
                }
            }
        }

        return instance;
    }

    private LocalDataStore() {
    }

    /**
     * Builds a UserInfo from the cursor's current row, with arguments in the order the UserInfo
     * constructor expects. The cursor must include every listed column: getColumnIndex returns -1
     * for a missing column, and the getter then fails. Both callers query with a null projection,
     * which returns all columns.
     */
    private UserInfo cursorToMember(Cursor cursor) {
        return new UserInfo(
                cursor.getInt(cursor.getColumnIndex("member_id")),
                cursor.getInt(cursor.getColumnIndex("member_type")),
                cursor.getInt(cursor.getColumnIndex("member_gender")),
                cursor.getLong(cursor.getColumnIndex("member_birthday")),
                cursor.getDouble(cursor.getColumnIndex("member_yue")),

                cursor.getString(cursor.getColumnIndex("member_identifier")),
                cursor.getString(cursor.getColumnIndex("member_login_token")),
                cursor.getString(cursor.getColumnIndex("member_nickname")),
                cursor.getString(cursor.getColumnIndex("member_account")),
                cursor.getString(cursor.getColumnIndex("member_mobile")),
                cursor.getString(cursor.getColumnIndex("member_mail")),
                cursor.getString(cursor.getColumnIndex("member_logo_url")),

                cursor.getInt(cursor.getColumnIndex("member_province")),
                cursor.getInt(cursor.getColumnIndex("member_login_status")),

                cursor.getLong(cursor.getColumnIndex("member_login_time")),

                cursor.getInt(cursor.getColumnIndex("member_is_canvasser")),

                cursor.getString(cursor.getColumnIndex("member_stu_num")),

                cursor.getInt(cursor.getColumnIndex("member_vip_type")),
                cursor.getLong(cursor.getColumnIndex("member_vip_start")),
                cursor.getLong(cursor.getColumnIndex("member_vip_end")),

                cursor.getString(cursor.getColumnIndex("member_user_real_name")),
                cursor.getLong(cursor.getColumnIndex("member_create_time"))
        );
    }

    // Logged-in (login status 1) member that is not a visitor (type 2)
    private UserInfo getLoginMember(DbConnection dbConnection) {
        String selection = "member_type" + " <>? AND " +
                "member_login_status" + " =?";
        String[] selectionArgs = new String[]{String.valueOf(2), String.valueOf(1)};
        // The null projection returns all columns, which cursorToMember needs.
        Cursor cursor = dbConnection.query("member", null, selection, selectionArgs, null, null, null);
        UserInfo userInfo = null;
        // On a fresh cursor, moveToNext moves to the first row, so only the first matching row is
        // read and any other logged-in non-visitor rows are ignored.
        if (cursor != null && cursor.moveToNext()) {
            userInfo = cursorToMember(cursor);
        }
        dbConnection.closeCursor(cursor);
        return userInfo;
    }

    public UserInfo getVisitorMember(DbConnection dbConnection) {
        String selection = "member_type" + " =?";
        String[] selectionArgs = new String[]{String.valueOf(2)};
        Cursor cursor = dbConnection.query("member", null, selection, selectionArgs, null, null, null);

        UserInfo userInfo = null;
        if (cursor != null) {
            // Each pass overwrites userInfo, so the last row of type 2 wins. The method returns
            // null when there is no such row.
            while (cursor.moveToNext()) {
                userInfo = cursorToMember(cursor);
            }
        }
        dbConnection.closeCursor(cursor);
        return userInfo;
    }

    /**
     * Writes every member column, member_id included, so an update by id rewrites the whole row
     * with the object's values, login status included.
     */
    private ContentValues memberToValues(UserInfo userInfo) {
        ContentValues cv = new ContentValues();
        cv.put("member_id", userInfo.id);
        cv.put("member_type", userInfo.type);
        cv.put("member_gender", userInfo.gender);
        cv.put("member_birthday", userInfo.birthday);
        cv.put("member_yue", userInfo.balance);

        cv.put("member_identifier", userInfo.identifier);
        cv.put("member_login_token", userInfo.loginToken);
        cv.put("member_nickname", userInfo.nickname);
        cv.put("member_account", userInfo.account);
        cv.put("member_mobile", userInfo.mobile);
        cv.put("member_mail", userInfo.mail);
        cv.put("member_logo_url", userInfo.logoUrl);

        cv.put("member_province", userInfo.province);
        cv.put("member_login_status", userInfo.loginStatus);

        cv.put("member_login_time", userInfo.loginTime);

        cv.put("member_is_canvasser", userInfo.isCanvasser);

        cv.put("member_stu_num", userInfo.stuNum);

        cv.put("member_vip_end", userInfo.vipEnd);
        cv.put("member_vip_start", userInfo.vipStart);
        cv.put("member_vip_type", userInfo.vipType);

        cv.put("member_user_real_name", userInfo.realName);
        cv.put("member_create_time", userInfo.createTime);

        return cv;
    }

    public void insertMember(DbConnection dbConnection, UserInfo userInfo) {
        ContentValues cv = memberToValues(userInfo);
        // Inserts without checking for an existing row with this member_id, unlike
        // saveLoggedInMember. "member_id" is passed as the null-column hack for the insert.
        dbConnection.insert("member", "member_id", cv);
    }

    //保存登录用户账号
    public void saveLoggedInMember(DbConnection dbConnection, UserInfo userInfo) {
        //登录前注销所有其他登录用户账号
        logoutMember(dbConnection, userInfo);

        //插入member记录，如果存在更新
        String[] query = new String[]{"member_id"};
        // Upsert by id: count the matching rows, then insert when the count is 0, otherwise
        // update. For example, for id 42 with an existing row, the count is 1 and the existing row
        // is overwritten.
        String where = "member_id" + " =?";
        String[] whereArgs = new String[]{String.valueOf(userInfo.id)};
        Cursor cursor = dbConnection.query("member", query, where, whereArgs, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        dbConnection.closeCursor(cursor);
        // Changes the caller's UserInfo before mapping, so both the stored row and the object the
        // caller holds end up with login status 1.
        userInfo.loginStatus = 1;
        ContentValues cv = memberToValues(userInfo);
        if (count == 0) {
            dbConnection.insert("member", "member_id", cv);
        } else {
            dbConnection.update("member", cv, "member_id" + " =?", new String[]{String.valueOf(userInfo.id)});
        }
    }

    /**
     * Sets login status 2 on every row whose id differs from the given member and whose type is
     * not 2. Visitor rows and the given member's own row are left as they are.
     */
    private void logoutMember(DbConnection dbConnection, UserInfo userInfo) {
        ContentValues cv = new ContentValues();
        cv.put("member_login_status", 2);
        dbConnection.update("member", cv, "member_id" + " <>? AND " + "member_type" + " <>?", new String[]{String.valueOf(userInfo.id), String.valueOf(2)});
    }

    //注销所有非游客账号
    public void logoutAllVisitors(DbConnection dbConnection) {
        ContentValues cv = new ContentValues();
        cv.put("member_login_status", 2);
        // Visitor rows (type 2) keep their status. After this call getLoginMember finds nothing
        // until a member is saved again with status 1.
        dbConnection.update("member", cv, "member_type" + " <>?", new String[]{String.valueOf(2)});
    }

    /**
     * Upsert keyed on the pair (page_id, target_app_id) that records the current time as the last
     * fetch for that channel and app type. The same where clause and arguments serve both the
     * existence check and the update.
     */
    public void saveSeriesChannelApiTime(DbConnection dbConnection, int channelId, int appType) {

        String[] query = new String[]{"time"};
        String where = "page_id =? AND " + "target_app_id =?";
        String[] whereArgs = new String[]{String.valueOf(channelId), String.valueOf(appType)};
        Cursor cursor = dbConnection.query("series_channel_api_time_new", query, where, whereArgs, null, null, null);
        boolean isExists = cursor != null && cursor.getCount() != 0;
        dbConnection.closeCursor(cursor);

        ContentValues cv = new ContentValues();
        // Wall-clock time in epoch milliseconds; getSeriesChannelApiTime returns this value
        // unchanged.
        cv.put("time", System.currentTimeMillis());
        cv.put("page_id", channelId);
        cv.put("target_app_id", appType);

        if (isExists) {
            dbConnection.update("series_channel_api_time_new", cv, where, whereArgs);
        } else {
            dbConnection.insert("series_channel_api_time_new", "page_id", cv);
        }
    }

    /**
     * Returns 0 when no row exists for the pair, and the last row's time if there are several. For
     * example, channel 7 with app type 1 that was never saved returns 0.
     */
    public long getSeriesChannelApiTime(DbConnection dbConnection, int channelId, int appType) {
        String[] query = new String[]{"time"};
        String where = "page_id =? AND " + "target_app_id =?";
        String[] whereArgs = new String[]{String.valueOf(channelId), String.valueOf(appType)};
        Cursor cursor = dbConnection.query("series_channel_api_time_new", query, where, whereArgs, null, null, null);
        long time = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                time = cursor.getLong(cursor.getColumnIndex("time"));
            }
        }
        dbConnection.closeCursor(cursor);
        return time;
    }

    /**
     * Update only, with no insert. If api_request has no row for apiType, nothing is written and
     * getApiLocalTime keeps returning 0 for it.
     */
    public void updateApiRequestTime(DbConnection dbConnection, int apiType) {

        ContentValues cv = new ContentValues();
        cv.put("local_time", System.currentTimeMillis());

        dbConnection.update("api_request", cv, "api_id" + " =?", new String[]{String.valueOf(apiType)});
    }

    /**
     * Same read pattern as getSeriesChannelApiTime: 0 when no row matches, otherwise the last
     * row's local_time.
     */
    public long getApiLocalTime(DbConnection dbConnection, int apiType) {
        long localTime = 0;
        Cursor cursor = dbConnection.query("api_request", new String[]{"local_time"}, "api_id" + " =?", new String[]{String.valueOf(apiType)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                localTime = cursor.getLong(cursor.getColumnIndex("local_time"));
            }
        }
        dbConnection.closeCursor(cursor);

        return localTime;
    }

    /**
     * Replaces client_setting with exactly one row. The setters below and both readers depend on
     * that, since they update all rows or read only the first. speed_oss_url is not included, so
     * it takes the column's default until setSpeedOssUrl runs.
     */
    public void saveClientSetting(DbConnection dbConnection,
                                  int appType, String appIdentifier, int comId, String comIdentifier,
                                  String coinName, String speedUrl, String shareUrl) {
        ContentValues cv = new ContentValues();
        cv.put("app_type", appType);
        cv.put("app_identifier", appIdentifier);
        cv.put("company_id", comId);
        cv.put("company_identifier", comIdentifier);
        cv.put("coin_name", coinName);
        cv.put("share_url", shareUrl);
        cv.put("speed_url", speedUrl);

        //清空所有
        dbConnection.delete("client_setting", " 1=1 ", null);
        // Runs after the delete, so the table never holds a second row. "app_type" is the
        // null-column hack.
        dbConnection.insert("client_setting", "app_type", cv);
    }

    /**
     * The "1=1" clause updates every row. Before saveClientSetting has ever run the table is
     * empty, so nothing is stored.
     */
    public void setShareUrl(DbConnection dbConnection, String shareUrl) {
        ContentValues cv = new ContentValues();
        cv.put("share_url", shareUrl);

        dbConnection.update("client_setting", cv, "1=1", null);
    }

    /**
     * Same all-rows update as setShareUrl, for the speed_oss_url column that saveClientSetting
     * does not write.
     */
    public void setSpeedOssUrl(DbConnection dbConnection, String speedOssUrl) {
        ContentValues cv = new ContentValues();
        cv.put("speed_oss_url", speedOssUrl);

        dbConnection.update("client_setting", cv, "1=1", null);
    }

    /**
     * Same all-rows update, overwriting the speed_url that saveClientSetting stored.
     */
    public void setSpeedUrl(DbConnection dbConnection, String speedUrl) {
        ContentValues cv = new ContentValues();
        cv.put("speed_url", speedUrl);

        dbConnection.update("client_setting", cv, "1=1", null);
    }

    /**
     * Index 0 holds the logged-in non-visitor member and index 1 holds the visitor. Either can be
     * null, and the two come from separate queries.
     */
    public UserInfo[] getLoginAndVisitorMembers(DbConnection dbConnection) {
        UserInfo[] members = new UserInfo[2];
        UserInfo loginMember = getLoginMember(dbConnection);

        UserInfo visitorMember = getVisitorMember(dbConnection);

        members[0] = loginMember;
        members[1] = visitorMember;
        return members;
    }

    /**
     * Returns [app_identifier, company_identifier] and company_id from the first client_setting
     * row. With no row, both strings are null and the id is 0.
     */
    public Pair<String[], Integer> getAppIdentifierAndCompany(SQLiteDatabase dbConnection) {
        int comId = 0;

        String[] strArr = new String[2];
        String[] projection = new String[]{
                "app_identifier",
                "company_id",
                "company_identifier"
        };
        Cursor cursor = dbConnection.query("client_setting", projection, null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String appIdentifier = cursor.getString(cursor.getColumnIndex("app_identifier"));
                comId = cursor.getInt(cursor.getColumnIndex("company_id"));
                String comIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
                strArr[0] = appIdentifier;
                strArr[1] = comIdentifier;
            }
            // Closed directly on the cursor, since this method has no DbConnection and so cannot
            // use closeCursor.
            cursor.close();
        }
        return new Pair<>(strArr, comId);
    }

    /**
     * Sets only the member_yue column of the given member to 0; the other columns stay as they
     * are.
     */
    public void resetMemberYue(DbConnection dbConnection, int memberId) {
        ContentValues cv = new ContentValues();
        cv.put("member_yue", 0);
        dbConnection.update("member", cv, "member_id" + " =?", new String[]{String.valueOf(memberId)});
    }

    /**
     * Full overwrite through memberToValues, so the object's loginStatus also replaces the stored
     * one.
     */
    public void updateMember(DbConnection dbConnection, UserInfo userInfo) {
        dbConnection.update("member", memberToValues(userInfo), "member_id" + " =?", new String[]{String.valueOf(userInfo.id)});
    }

    /**
     * Partial update of profile and VIP fields only. Login token, login status, balance, account,
     * mobile and mail stay as stored.
     */
    public void updateMemberProfile(DbConnection dbConnection, UserInfo userInfo) {
        ContentValues cv = new ContentValues();
        cv.put("member_nickname", userInfo.nickname);
        cv.put("member_province", userInfo.province);
        cv.put("member_birthday", userInfo.birthday);
        cv.put("member_gender", userInfo.gender);
        cv.put("member_logo_url", userInfo.logoUrl);
        cv.put("member_stu_num", userInfo.stuNum);
        cv.put("member_vip_type", userInfo.vipType);
        cv.put("member_vip_start", userInfo.vipStart);
        cv.put("member_vip_end", userInfo.vipEnd);
        cv.put("member_user_real_name", userInfo.realName);
        dbConnection.update("member", cv, "member_id" + " =?", new String[]{String.valueOf(userInfo.id)});
    }

    // Reads the stored client setting and pushes it into the application state
    public void loadClientSetting(DbConnection dbConnection) {
        Cursor cursor = dbConnection.query("client_setting",
                new String[]{"app_identifier",
                        "company_id",
                        "company_identifier",
                        "coin_name",
                        "speed_url",
                        "share_url",
                        "speed_oss_url"}, null, null, null, null, null);

        // If client_setting has no row, nothing in the application state changes, and the ad,
        // assignment and background lists are not loaded either.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String appIdentifier = cursor.getString(cursor.getColumnIndex("app_identifier"));
                int companyId = cursor.getInt(cursor.getColumnIndex("company_id"));
                String companyIdentifier = cursor.getString(cursor.getColumnIndex("company_identifier"));
                String coinName = cursor.getString(cursor.getColumnIndex("coin_name"));

                String sUrl = cursor.getString(cursor.getColumnIndex("speed_url"));
                String shUrl = cursor.getString(cursor.getColumnIndex("share_url"));
                String soUrl = cursor.getString(cursor.getColumnIndex("speed_oss_url"));

                // The appInfo setters run before AppConfig.reload and
                // ThemeSettings.applyCurrentTheme, so both calls happen with appInfo already
                // holding the stored values.
                BaseApplication.instance.appInfo.setShareUrl(shUrl);
                BaseApplication.instance.appInfo.setSpeedUrl(sUrl);
                BaseApplication.instance.appInfo.setSpeedOssUrl(soUrl);
                BaseApplication.instance.appInfo.setClientInfo(companyId, companyIdentifier, appIdentifier, coinName);

                AppConfig.reload();

                ThemeSettings.applyCurrentTheme();

                // The ad list comes from the database, while the show count, limit and time come
                // from FunctionSettings.
                List<AppInfoRespBean.AppAdInfo> appAdInfoList = AppAdInfoDao.getInstance().queryAll(dbConnection);
                BaseApplication.instance.appInfo.setAdInfo(appAdInfoList
                        , new AppInfoRespBean.AdShowConfig(FunctionSettings.getAdShowCount(), FunctionSettings.getAdShowLimit(), FunctionSettings.getAdShowTime()));

                // Assignments and backgrounds are read through the same DbConnection while this
                // cursor is still open; it is closed only after all three lists are loaded.
                List<AppInfoRespBean.AssignmentBean> tabs = AssignmentDao.getInstance().queryAll(dbConnection);
                BaseApplication.instance.appInfo.setAssignments(tabs);

                List<AppInfoRespBean.Background> backgrounds = BackgroundDao.getInstance().queryAll(dbConnection);
                BaseApplication.instance.appInfo.setBackgrounds(backgrounds);
            }
        }
        dbConnection.closeCursor(cursor);
    }
}
