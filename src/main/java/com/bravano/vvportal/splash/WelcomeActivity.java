package com.bravano.vvportal.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.AppAdActivity;
import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.datasource.bean.AppInfoRespBean;
import com.bravano.vvportal.dict.main.data.manager.DictDataManager;

import java.util.List;

/** The launcher: opens the host activity. */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the bundled dictionary is unpacked (first start, or an unfinished unpack) off the main thread
        BaseApplication.instance.executor.execute(DictDataManager.getInstance()::checkAndExtractDict);
        openHost();
    }

    private void openHost() {
        startActivity(new Intent(this, HostActivity.class));
        showAdIfAny();
        finish();
    }

    /** The app info's start-up ad, if it holds one, shows over the host (AppAdActivity). */
    private void showAdIfAny() {
        List<AppInfoRespBean.AppAdInfo> ads = BaseApplication.instance.appInfo.ads;
        if (ads != null && !ads.isEmpty()) {
            startActivity(new Intent(this, AppAdActivity.class).putExtra("KEY_DATA", ads.get(0)));
        }
    }
}
