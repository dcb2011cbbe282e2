package cn.seltador.ease.bean;

import android.text.TextUtils;

import j.e.a.a.p_2;
import j.e.a.a.u;

@p_2(ignoreUnknown = true)
public class WxPayBean {

    @u("prepayid")
    public String prepayId;
    @u("package")
    public String packageValue;
    @u("noncestr")
    public String nonceStr;
    @u("timestamp")
    public String timeStamp;
    @u("appid")
    public String appId;
    @u("sign")
    public String sign;
    @u("partnerid")
    public String partnerId;
    /**
     * Mapped from the JSON key "preEntrustWebId". This key is camel-case, unlike the other keys,
     * which are lower-case.
     */
    @u("preEntrustWebId")
    public String preEntrustwebId;

    /**
     * True only when a pre-entrust id is present. A null or empty value means a normal payment.
     */
    public boolean isPureContract() {
        return !TextUtils.isEmpty(preEntrustwebId);
    }
}
