package com.bravano.vvportal.fragment.dialog;

import cn.touchv.aGM4nb2.R;

/**
 * The progress spinner shown while a payment is being processed; the caller dismisses it.
 */
public class PayProgressDialog extends CommonProgressDialog {

    public static PayProgressDialog newInstance() {
        PayProgressDialog dialog = new PayProgressDialog();
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected int messageRes() {
        return R.string.progress_paying;
    }
}
