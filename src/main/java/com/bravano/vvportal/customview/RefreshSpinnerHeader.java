package com.bravano.vvportal.customview;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The pull-to-refresh header of the app's SmartRefreshLayouts: a spinner above the content while
 * the page reloads. The refresh kernel needs a header to reach and leave its refreshing state
 * (finishRefresh does nothing without one), and the layouts name none, so BaseApplication makes
 * this the default.
 */
public class RefreshSpinnerHeader extends SimpleComponent implements RefreshHeader {

    public RefreshSpinnerHeader(Context context) {
        // No attributes are passed, since this header is made in code rather than from a layout.
        super(context, null, 0);
        ProgressBar spinner = new ProgressBar(context);
        // A 24dp spinner, centred in a header at least 56dp tall.
        int size = SizeUtils.dp2px(24);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(spinner, params);
        setMinimumHeight(SizeUtils.dp2px(56));
    }
}
