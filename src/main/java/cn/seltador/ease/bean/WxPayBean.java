/*
 * Payment request parameters bound from lowercase JSON keys onto camel-case fields. isPureContract
 * is true when a preEntrustWebId is present.
 */
package cn.seltador.ease.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WxPayBean {

    @JsonProperty("prepayid")
    public String prepayId;
    /**
     * "package" is a Java keyword, so the JSON key is bound to packageValue.
     */
    @JsonProperty("package")
    public String packageValue;
    @JsonProperty("noncestr")
    public String nonceStr;
    @JsonProperty("timestamp")
    public String timeStamp;
    @JsonProperty("appid")
    public String appId;
    @JsonProperty("sign")
    public String sign;
    @JsonProperty("partnerid")
    public String partnerId;
    @JsonProperty("preEntrustWebId")
    public String preEntrustwebId;

    /**
     * A null or empty preEntrustwebId yields false.
     */
    public boolean isPureContract() {
        return !TextUtils.isEmpty(preEntrustwebId);
    }
}
