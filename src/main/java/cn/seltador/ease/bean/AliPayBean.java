package cn.seltador.ease.bean;

import android.text.TextUtils;

import j.e.a.a.p_2;
import j.e.a.a.u;

/**
 * 支付宝支付参数
 */
@p_2(ignoreUnknown = true)
public class AliPayBean {

    public String payload;

    @u("biz_content")
    public String biz_content;

    @u("charset")
    public String charset;

    @u("method")
    public String method;

    @u("sign_type")
    public String sign_type;

    @u("timestamp")
    public String timestamp;

    @u("version")
    public String version;

    @u("sign")
    public String sign;


    /**
     * A non-empty payload is returned unchanged. Otherwise the fields are joined in this fixed
     * order without URL encoding.
     */
    public String getOrderInfoStr() {

        if (!TextUtils.isEmpty(payload)){
            return payload;
        }

        return "app_id=<ALIPAY_APP_ID>" + "&biz_content=" + biz_content + "&charset=" + charset + "&method="
                + method + "&sign_type=" + sign_type + "&timestamp=" + timestamp + "&version=" + version
                + "&sign=" + sign;
    }




}
