/*
 * Turns the setUserVisibleHint signal into onVisible and onInvisible hooks, both empty until a
 * subclass overrides them.
 */
package com.bravano.vvportal.fragment.bookdetail;

import com.bravano.vvportal.BaseFragment2;

public abstract class VisibilityFragment extends BaseFragment2 {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }
}
