package com.bravano.vvportal.activity;

import cn.touchv.aGM4nb2.R;

/** The host as the book detail, search and personal pages cast it. */
public class HostActivity2 extends HostActivity {

    /** Two panes on a pad: the "Me" page beside the page it opened. */
    @Override
    public boolean isTwoPane() {
        return getResources().getBoolean(R.bool.is_pad);
    }

    /** The "Me" page shows its own panel again: nothing of it is covered. */
    public void onPersonalRootShown() {
    }

    /** A page the "Me" page opened now covers its panel. */
    public void onPersonalChildShown() {
    }
}
