package cn.seltador.ease.bean;

import java.util.Map;

/**
 * The result map that an Alipay payment hands back: resultStatus ("9000" is paid), result and
 * memo.
 */
public class AliPayResult {

    private String resultStatus;

    private String result;

    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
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
