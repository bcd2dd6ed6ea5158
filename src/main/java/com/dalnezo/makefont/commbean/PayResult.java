/*
 * Copies the resultStatus, result and memo entries from a raw string map into private fields.
 * Those fields are exposed through getters and setters and combined by toString.
 */
package com.dalnezo.makefont.commbean;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public String getResultStatus() { return resultStatus; }

    public void setResultStatus(String resultStatus) { this.resultStatus = resultStatus; }

    public String getResult() { return result; }

    public void setResult(String result) { this.result = result; }

    public String getMemo() { return memo; }

    public void setMemo(String memo) { this.memo = memo; }

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null instead of throwing.
        if (rawResult == null) {
            return;
        }
        // A key missing from the map gives null through Map.get, so a partial map leaves only that
        // field unset.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    @Override
    public String toString() {
        // With status x and memo y this gives "resultStatus={x};memo={y};result={...}", and a null
        // field prints as "null".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
