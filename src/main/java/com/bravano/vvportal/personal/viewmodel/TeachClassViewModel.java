package com.bravano.vvportal.personal.viewmodel;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.training.datasource.TeachClassBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

/**
 * Loads the teaching classes of the current organization for signed-in, non-guest users.
 */
public class TeachClassViewModel extends BaseViewModel {
    private final androidx.lifecycle.MutableLiveData<List<TeachClassBean>> teachClasses = new androidx.lifecycle.MutableLiveData<>();

    /**
     * The list is posted only when parsing returns non-null. A failed parse leaves the earlier
     * value in place. Errors are only logged.
     */
    private void onTeachClassesLoaded(Pair pair, Throwable e) {
        if (pair != null) {
            List<TeachClassBean> classBeans = ResponseParser.parseTeachClassList(pair);
            if (classBeans != null) {
                teachClasses.i(classBeans);
            }
        }
        if (e != null) {
            AppLogger.logError(e);
        }

    }

    @SuppressLint("CheckResult")
    private void requestTeachClasses(UserInfo userInfo, int enterpriseId) throws UnsupportedEncodingException, JSONException {
        // Runs on the io scheduler. The subscription is added to disposables so it ends with the
        // ViewModel.
        Disposable disposable = ApiRequests
                .teachClassList(String.valueOf(enterpriseId))
                .j(Schedulers.b())
                .f(this::onTeachClassesLoaded);
        disposables.b(disposable);
    }

    /**
     * Returns without a request for no user or a guest, when the feature is off in config, or when
     * there is no organization.
     */
    public void loadTeachClasses() {
        UserInfo userInfo = BaseApplication.instance.getUserInfo();
        if (null == userInfo || userInfo.isGuest()) {
            return;
        }
        if (!BaseApplication.instance.appConfig.isTeachClassEnabled()) {
            return;
        }

        OrgBean org = BaseApplication.instance.getCurrentOrg();
        if (org == null) {
            return;
        }

        int enterpriseId = org.getEnterpriseId();
        try {
            requestTeachClasses(userInfo, enterpriseId);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    public androidx.lifecycle.MutableLiveData<List<TeachClassBean>> getTeachClasses() {
        return teachClasses;
    }
}
