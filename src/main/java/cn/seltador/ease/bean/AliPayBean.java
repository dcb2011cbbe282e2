/*
 * Payment order parameters deserialized with Jackson. getOrderInfoStr returns the server-supplied
 * payload string when it is non-empty. Otherwise it joins the individual fields into a key=value
 * query string in a fixed order, appending each value unchanged.
 */
package cn.seltador.ease.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 支付宝支付参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AliPayBean {

    public String payload;

    @JsonProperty("biz_content")
    public String biz_content;

    @JsonProperty("charset")
    public String charset;

    @JsonProperty("method")
    public String method;

    @JsonProperty("sign_type")
    public String sign_type;

    @JsonProperty("timestamp")
    public String timestamp;

    @JsonProperty("version")
    public String version;

    @JsonProperty("sign")
    public String sign;


    public String getOrderInfoStr() {

        // A null or empty payload falls through to the assembled string.
        if (!TextUtils.isEmpty(payload)){
            return payload;
        }

        return "app_id=<ALIPAY_APP_ID>" + "&biz_content=" + biz_content + "&charset=" + charset + "&method="
                + method + "&sign_type=" + sign_type + "&timestamp=" + timestamp + "&version=" + version
                + "&sign=" + sign;
    }




}
