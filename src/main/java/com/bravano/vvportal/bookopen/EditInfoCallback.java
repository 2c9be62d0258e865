/*
 * Handles the answer to a user-info save started by EditInfoTask: a success goes to
 * UserInfoWorker.requestEditInfo with flag 50, and a failure broadcasts edit_info_fail unless one
 * resend is allowed.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;

import java.util.Map;

class EditInfoCallback implements ApiCallback {

  private final EditInfoTask task;
  /**
   * Set before the single resend, so the next error always broadcasts the failure.
   */
  private boolean retried;

  EditInfoCallback(EditInfoTask task) {
    this.task = task;
  }

  @Override
  public void onSuccess(String responseStr, Map<String, String> headerMap) {
    UserInfoWorker.requestEditInfo(50, responseStr, task.type, headerMap);
  }

  @Override
  public void onError(Throwable e) {
    if (ApiRequests.handleError(e) && !retried) {
      retried = true;
      try {
        ApiRequests.saveUserInfo(task.type, task.info, this);
        return;
      } catch (Exception ex) {
        AppLogger.log(ex);
      }
    }
    UserInfoWorker.sendEditInfoFailBroadcast(0, 50, task.type);
  }
}
