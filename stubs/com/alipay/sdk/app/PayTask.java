/*
 * Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask), which no registry
 * serves. The real task hands the order to the Alipay app or its web cashier; neither exists
 * here, so billing answers unpaid: every payment ends with resultStatus 4000 (not paid). Only a
 * test's own call to answer() may set another result for the payments that follow.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /** Sets the result the following payments return (resultStatus, memo); null restores unpaid. */
    public static void answer(Map<String, String> result) {
        answer = result;
    }

    /** Pays the order; blocks like the real task, so it runs off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝支付未完成");
        result.put("result", "");
        return result;
    }
}
