/*
 * Sends the trimmed code through ApiRequests.activate. The response is parsed on the app's
 * database executor, and the result is posted back to the UI thread. Status 1 alone counts as
 * success; parse errors, request errors and exceptions thrown while sending all show the failure
 * text.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.Map;

/**
 * Activation code: the code is sent to the server; the answer's status shows as the result line,
 * and a success asks the host to reload what the user may now read.
 */
public class ActivateFragment extends PersonalPage {

    private EditText etCode;
    private TextView tvResult;

    public static ActivateFragment newInstance() {
        return new ActivateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activate, container, false);
        pft = v.findViewById(R.id.pft_activate);
        pft.setTitle(R.string.sts_16006);
        pft.setPTFReturnCallback(this::onReturn);
        etCode = v.findViewById(R.id.et_activate_code);
        tvResult = v.findViewById(R.id.tv_activate_result);
        v.findViewById(R.id.btn_activate).setOnClickListener(b -> activate());
        // Returning true consumes every touch, so none reach views behind this page.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    private void activate() {
        String code = etCode.getText().toString().trim();
        // An empty or all-space code sends no request.
        if (TextUtils.isEmpty(code)) return;
        try {
            ApiRequests.activate(code, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // the answer's user is stored through Room, which refuses the main thread
                    BaseApplication.instance.dbExecutor.execute(() -> {
                        // Stays 0 when parsing throws, so such an answer shows as a failure.
                        int status = 0;
                        try {
                            status = ResponseParser.parseUserResult(response, headers);
                        } catch (Exception e) {
                            AppLogger.logError(e);
                        }
                        showResult(status == 1);
                    });
                }

                @Override
                public void onError(Throwable error) {
                    showResult(false);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            showResult(false);
        }
    }

    private void showResult(boolean success) {
        // A fragment no longer attached drops the result.
        if (getActivity() == null) return;
        // onSuccess reaches here from the database executor, so the view update is moved to the UI
        // thread.
        getActivity().runOnUiThread(() -> {
            // tvResult is null when no view was created.
            if (tvResult == null) return;
            tvResult.setText(success ? R.string.activate_ok : R.string.activate_fail);
            // The refresh is requested only on success and only when the host set a callback.
            if (success && callback != null) callback.onNeedRefresh();
        });
    }
}
