package com.bravano.vvportal;

import androidx.fragment.app.FragmentActivity;

/** An activity whose time on screen is counted: the statistic starts when it is shown and ends when it is hidden. */
public abstract class ActivityCallback extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        sendStartStatistic();
    }

    @Override
    protected void onStop() {
        // The end statistic is sent before the superclass stops, mirroring the start sent after it
        // has started.
        sendEndStatistic();
        super.onStop();
    }

    protected abstract void sendStartStatistic();

    protected abstract void sendEndStatistic();
}
