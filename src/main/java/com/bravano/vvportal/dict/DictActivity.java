package com.bravano.vvportal.dict;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.dict.event.OpenDictAboutEvent;
import com.bravano.vvportal.dict.report.DictAboutFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The dictionary's screen: a host (HostActivity2, as the book detail page checks) that shows the
 * dictionary's pages over its container when the Me page asks for them by event.
 */
public class DictActivity extends HostActivity2 {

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenDictAbout(OpenDictAboutEvent event) {
        showPage(DictAboutFragment.newInstance());
    }

    /** A page over the container; its closeFragment() goes back to what was shown before. */
    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.host_container, page)
                .addToBackStack(null)
                .commit();
    }
}
