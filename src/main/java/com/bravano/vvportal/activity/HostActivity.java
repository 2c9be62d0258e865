package com.bravano.vvportal.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.yanzhenjie.permission.RequestExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import cn.touchv.aGM4nb2.R;

/** The main screen that holds the app's tabs. */
public class HostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** The "Me" page's dictionary entries open the dictionary screen on the page asked for. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictAbout(OpenDictAboutEvent event) {
        DictActivity.start(this, DictActivity.PAGE_ABOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictReport(OpenDictReportEvent event) {
        DictActivity.start(this, DictActivity.PAGE_REPORT);
    }

    /**
     * Tells why the page asks for permissions before the system does: going on asks the system,
     * cancelling drops the request.
     */
    public void showPermissionRationale(int messageRes, Context context, List<String> permissions, RequestExecutor executor) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> executor.execute())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> executor.cancel())
                .show();
    }

    /** A message the user only confirms (such as a refused permission). */
    public void showAlert(int messageRes) {
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A buy channel's shop page (BookDetailBuySettingFragment), opened in the browser. */
    public void openShopUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
