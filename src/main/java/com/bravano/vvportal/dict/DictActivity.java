package com.bravano.vvportal.dict;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.event.OpenDictReportEvent;
import com.bravano.vvportal.dict.report.DictAboutFragment;
import com.bravano.vvportal.dict.report.DictTimesFragment;
import com.bravano.vvportal.model.UserInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The dictionary's screen: a host (HostActivity2, as the book detail page checks) that shows the
 * dictionary's pages over its container when the Me page asks for them by event. Another host
 * opens it on the page asked for ({@link #start}); here the events open the page in place.
 */
public class DictActivity extends HostActivity2 {

    /**
     * Key for the page to open; its value is PAGE_ABOUT or PAGE_REPORT.
     */
    public static final String EXTRA_PAGE = "dict_page";
    public static final int PAGE_ABOUT = 1;
    public static final int PAGE_REPORT = 2;

    public static void start(Context context, int page) {
        context.startActivity(new Intent(context, DictActivity.class).putExtra(EXTRA_PAGE, page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores pages already
        // added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra gives 0, which like any unknown value opens no page and leaves the
            // host's own content.
            int page = getIntent().getIntExtra(EXTRA_PAGE, 0);
            if (page == PAGE_ABOUT) {
                showPage(DictAboutFragment.newInstance());
            } else if (page == PAGE_REPORT) {
                showReport();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictAbout(OpenDictAboutEvent event) {
        showPage(DictAboutFragment.newInstance());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictReport(OpenDictReportEvent event) {
        showReport();
    }

    /** The member's own times report (the Me page names no grade). */
    private void showReport() {
        // With no current user the report is asked for with an empty id; the second argument stays
        // empty since no grade is named.
        UserInfo user = BaseApplication.instance.getCurrentUser();
        showPage(DictTimesFragment.newInstance(user == null ? "" : String.valueOf(user.id), ""));
    }

    /** A page over the container; its closeFragment() goes back to what was shown before. */
    private void showPage(Fragment page) {
        // add rather than replace keeps the page below alive, and the back stack entry lets Back
        // return to it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, page)
                .addToBackStack(null)
                .commit();
    }
}
