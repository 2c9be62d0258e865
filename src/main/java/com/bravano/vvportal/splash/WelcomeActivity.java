package com.bravano.vvportal.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.AppAdActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.broadcast.BroadcastHelper;
import com.bravano.vvportal.database.dao2.LocalDataStore;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.dict.main.data.manager.DictDataManager;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.qr.AppInitializer;
import com.bravano.vvportal.qr.DataUpgrader;

import java.util.List;

import cn.touchv.aGM4nb2.R;

/**
 * The launcher: runs the start-up initialisation ({@link AppInitializer}) and opens the host
 * activity when it is done. The member comes from the device (a stored one) or a guest login; the
 * app token is registered once; the app info is fetched at most hourly. A failed member login or
 * token registration shows the failure and stays; failed app info still opens the host when app
 * info was stored before.
 */
public class WelcomeActivity extends AppCompatActivity {

    /** The request tag (needSyncRoot) and the broadcast suffix (initApp, which) of the start jobs. */
    public static final String INIT_TAG = "WelcomeActivity";

    /**
     * Every action carries the INIT_TAG suffix, so only this screen's start jobs reach it. The
     * flow is member → token (skipped once registered) → app info → host.
     */
    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("APP_INIT_MEMBER_SUCCESS" + INIT_TAG).equals(action)) {
                onMemberReady();
            } else if (("APP_INIT_TOKEN_SUCCESS" + INIT_TAG).equals(action)) {
                requestAppInfo();
            } else if (("app_get_app_info_success" + INIT_TAG).equals(action)) {
                openHost();
            } else if (("app_get_app_info_fail" + INIT_TAG).equals(action)) {
                // within the hour, or offline: the stored app info serves, when there is any
                if (AppSettings.isAppEnable()) {
                    openHost();
                } else {
                    showFailure(R.string.network_err);
                }
            } else if (("APP_INIT_NET_FAIL" + INIT_TAG).equals(action)) {
                showFailure(R.string.network_err);
            } else if (("APP_INIT_SERVER_FAIL" + INIT_TAG).equals(action)) {
                showFailure(R.string.welcome_server_fail);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the bundled dictionary is unpacked (first start, or an unfinished unpack) off the main thread
        BaseApplication.instance.executor.execute(DictDataManager.getInstance()::checkAndExtractDict);
        // The receiver is registered before loadMember starts any job, so an answer that arrives
        // quickly is not missed.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"APP_INIT_MEMBER_SUCCESS", "APP_INIT_TOKEN_SUCCESS", "APP_INIT_NET_FAIL",
                "APP_INIT_SERVER_FAIL", "app_get_app_info_success", "app_get_app_info_fail"}) {
            filter.addAction(action + INIT_TAG);
        }
        BroadcastHelper.registerReceiver(initReceiver, filter);
        // the first start after an upgrade brings the stored data up to this version (once)
        DataUpgrader.getInstance().upgradeFromVersion(AppSettings.getOldVersion());
        AppSettings.setOldVersion(BaseApplication.instance.appConfig.appVersion);
        loadMember();
    }

    @Override
    protected void onDestroy() {
        // Broadcasts that arrive after this are not handled.
        BroadcastHelper.unregisterReceiver(initReceiver);
        super.onDestroy();
    }

    // a stored member goes on at once; without one a guest login is sent and its broadcast goes on
    private void loadMember() {
        // This is read on the main thread before the database job. No stored app info counts as a
        // first start.
        boolean firstStart = !AppSettings.isAppEnable();
        BaseApplication.instance.dbExecutor.execute(() -> {
            DbConnection db = DatabaseManager.getInstance().openDatabase();
            boolean stored;
            try {
                // the client settings the last app info stored (its start-up ads among them)
                LocalDataStore.getInstance().loadClientSetting(db);
                stored = AppInitializer.loadMemberLocal(db, INIT_TAG, INIT_TAG, firstStart);
            } finally {
                // Open and close are paired in finally. If loading throws, onMemberReady is not
                // reached from here.
                DatabaseManager.getInstance().closeDatabase();
            }
            if (stored) {
                // When nothing was stored, the guest login's success broadcast calls onMemberReady
                // instead.
                runOnUiThread(this::onMemberReady);
            }
        });
    }

    // the app token is registered once (the flag AppInitializer sets on success)
    private void onMemberReady() {
        // the downloads the last run left queued go on for the member
        DownloadDispatcher.resumeStoredDownloadsAsync();
        // This is true once a token has been registered, so the app info is requested directly.
        if (AppSettings.isNotVersion22()) {
            requestAppInfo();
        } else {
            AppInitializer.requestAppToken(INIT_TAG, AppInitializer.getCurrentEnterpriseId(), INIT_TAG);
        }
    }

    private void requestAppInfo() {
        AppInitializer.initAppIfNeeded(INIT_TAG, INIT_TAG);
    }

    private void showFailure(int message) {
        // Nothing here retries, and the screen stays open.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void openHost() {
        // This stops a second host start if openHost runs again while the screen is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        // a notification's message (MESSAGE_OBJ) goes on to the host
        startActivity(new Intent(this, HostActivity.class).putExtras(getIntent()));
        // The ad is started after the host so that it shows on top; finish() then closes only this
        // screen.
        showAdIfAny();
        finish();
    }

    /** The app info's start-up ad, if it holds one, shows over the host (AppAdActivity). */
    private void showAdIfAny() {
        List<AppInfoRespBean.AppAdInfo> ads = BaseApplication.instance.appInfo.ads;
        // When ads is null or empty, no ad is shown. Only the first ad is ever shown.
        if (ads != null && !ads.isEmpty()) {
            startActivity(new Intent(this, AppAdActivity.class).putExtra("KEY_DATA", ads.get(0)));
        }
    }
}
