/*
 * Keeps one RecyclerView scroll position for subclasses across recreation. updateRvPosition stores
 * non-negative positions, consumeRvPosition returns the stored value and clears resetRvPosition,
 * and saved state always marks a reset, so after recreation resetRvPosition is true until the next
 * consume.
 */
package com.bravano.vvportal.fragment.bookdetail;

import android.os.Bundle;

import com.bravano.vvportal.BaseFragment2;

public abstract class RvPositionFragment extends BaseFragment2 {
    private int rvPosition;
    protected boolean resetRvPosition;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RV_POSITION", rvPosition);
        // Always true, so a recreated fragment scrolls back on its next consume.
        outState.putBoolean("RESET_RV_POSITION", true);
    }

    protected int consumeRvPosition() {
        resetRvPosition = false;
        return rvPosition;
    }

    protected void updateRvPosition(int position) {
        // Negative positions such as -1 are ignored, keeping the last valid value.
        if (position >= 0)
            rvPosition = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            rvPosition = savedInstanceState.getInt("RV_POSITION", 0);
            resetRvPosition = savedInstanceState.getBoolean("RESET_RV_POSITION", false);
        }
    }
}
