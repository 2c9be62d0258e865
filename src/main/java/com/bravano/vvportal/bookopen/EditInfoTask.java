/*
 * Runs one user-info save on the executor thread; if saveUserInfo throws before any answer, the
 * task logs it and broadcasts edit_info_fail with flag 50 and its type itself.
 */
package com.bravano.vvportal.bookopen;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiRequests;

final class EditInfoTask implements Runnable {

    final int type;
    final Object info;

    EditInfoTask(int type, Object info) {
        this.type = type;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            ApiRequests.saveUserInfo(type, info, new EditInfoCallback(this));
        } catch (Exception e) {
            AppLogger.log(e);
            UserInfoWorker.sendEditInfoFailBroadcast(0, 50, type);
        }
    }
}
