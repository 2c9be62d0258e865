package com.bravano.vvportal.pay;

import android.text.TextUtils;

/**
 * The result text the Alipay SDK's PayTask.pay returns ("resultStatus={9000};memo={…};result={…}"),
 * read for its result status.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // "resultStatus={9000};memo={};result={x}" gives "9000". Without that part the status
        // stays null, as it does for empty input.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
