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
     * The parsed list is posted; a failed parse or an error posts null, which the page takes as
     * "stop the spinner, keep the rows shown". Errors are only logged.
     */
    private void onTeachClassesLoaded(Pair pair, Throwable e) {
        List<TeachClassBean> classBeans = null;
        if (pair != null) {
            classBeans = ResponseParser.parseTeachClassList(pair);
        }
        if (e != null) {
            AppLogger.logError(e);
        }
        teachClasses.postValue(classBeans);
    }

    @SuppressLint("CheckResult")
    private void requestTeachClasses(UserInfo userInfo, int enterpriseId) throws UnsupportedEncodingException, JSONException {
        // Runs on the io scheduler. The subscription is added to disposables so it ends with the
        // ViewModel.
        Disposable disposable = ApiRequests
                .teachClassList(String.valueOf(enterpriseId))
                .subscribeOn(Schedulers.io())
                .subscribe(this::onTeachClassesLoaded);
        disposables.add(disposable);
    }

    /**
     * Makes no request for no user or a guest, when the feature is off in config, or when there is
     * no organization; then null is posted so the page stops its spinner.
     */
    public void loadTeachClasses() {
        UserInfo userInfo = BaseApplication.instance.getCurrentUser();
        OrgBean org = BaseApplication.instance.getCurrentOrg();
        if (null == userInfo || userInfo.isAccountTypeTwo()
                || !BaseApplication.instance.appConfig.isTeachClassEnabled() || org == null) {
            teachClasses.postValue(null);
            return;
        }

        int enterpriseId = org.getEnterpriseId();
        try {
            requestTeachClasses(userInfo, enterpriseId);
        } catch (Exception e) {
            AppLogger.logError(e);
            teachClasses.postValue(null);
        }
    }

    public androidx.lifecycle.MutableLiveData<List<TeachClassBean>> getTeachClasses() {
        return teachClasses;
    }
}
