// Stand-in for the billing SDK's pay task (no registry serves it; billing is not rebuilt here).
// It answers unpaid, as when the user cancels; only a test's own call to answerPaid(true) makes
// it answer paid, naming the out_trade_no of the order string it was given.
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
            return result;
        }
        String decoded = URLDecoder.decode(orderInfo == null ? "" : orderInfo, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]+)\"").matcher(decoded);
        String tradeNo = m.find() ? m.group(1) : "";
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                + tradeNo + "\"}}");
        result.put("memo", "");
        return result;
    }
}
