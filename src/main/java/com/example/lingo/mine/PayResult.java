/*
 * Reads the three keys out of the raw result map once. A null map or a missing key leaves that
 * field null, so callers must check for null before comparing the status.
 */
package com.example.lingo.mine;

import java.util.Map;

/** The pay task's answer: resultStatus ("9000" is paid), result and memo. */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult != null ? rawResult.get("resultStatus") : null;
        result = rawResult != null ? rawResult.get("result") : null;
        memo = rawResult != null ? rawResult.get("memo") : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
