/*
 * Parses a channel page response into the main and course databases on the executor, using one
 * shared instance, then broadcasts page_data_success or page_data_fail, with the caller's suffix
 * appended when it is not empty. Success also tells listeners that the page with that id changed.
 */
package com.bravano.vvportal.bookopen;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ResponseParser;

public class PageDataWorker {
  private PageDataWorker() {
  }

  /**
   * Holder class: the instance is created when getInstance is first called, and class loading
   * makes that happen once.
   */
  private static class InstanceHolder {
    private final static PageDataWorker INSTANCE = new PageDataWorker();
  }

  public static PageDataWorker getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void loadPageDataAsync(final String response, final int pageType, final int pageId, final int loginStatus, final String suffix, final int channelOrgId) {
    // The arguments are passed in a different order here: suffix moves to the end.
    BaseApplication.instance.executor.execute(() -> loadPageData(response, pageType, pageId, loginStatus, channelOrgId, suffix));
  }

  private void loadPageData(String response, int pageType, int pageId, int loginStatus, int channelOrgId, String suffix) {
    DbConnection dbConnection = DatabaseManager.getInstance().openDatabase();
    CourseDbConnection cDbConnection = CourseDbHolder.getInstance().openDatabase();
    try {
      // The page counts as loaded only when the parser's first value is 1; any other value and any
      // exception send the failure broadcast with error code 0.
      if (ResponseParser.parseChannelPage(dbConnection, cDbConnection, response, pageType, pageId, loginStatus, 0, "", channelOrgId).first == 1) {
        sendPageSuccessBroadcast(suffix);
        // Sent after the success broadcast, carrying the page id.
        BroadcastHelper.sendPageChanged(pageId);
      } else {
        sendPageFailBroadcast(0, suffix);
      }
    } catch (Exception e) {
      AppLogger.log(e);
      sendPageFailBroadcast(0, suffix);
    } finally {
      DatabaseManager.getInstance().closeDatabase();
      CourseDbHolder.getInstance().closeDatabase();
    }
  }

  private void sendPageFailBroadcast(int errorCode, String suffix) {
    Intent intent;
    // A null or empty suffix gives the plain action; for example suffix _home gives
    // page_data_fail_home.
    if (!TextUtils.isEmpty(suffix)) {
      intent = new Intent("page_data_fail" + suffix);
    } else {
      intent = new Intent("page_data_fail");
    }
    intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
    BroadcastHelper.sendBroadcast(intent);
  }

  private void sendPageSuccessBroadcast(String suffix) {
    Intent intent;
    if (!TextUtils.isEmpty(suffix)) {
      intent = new Intent("page_data_success" + suffix);
    } else {
      intent = new Intent("page_data_success");
    }
    BroadcastHelper.sendBroadcast(intent);
  }
}
