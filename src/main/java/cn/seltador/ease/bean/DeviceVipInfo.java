/*
 * VIP status of the device, read from JSON with unknown fields ignored. getVipEndDate returns null
 * without an end time; otherwise it returns yyyy-MM-dd.
 */
package cn.seltador.ease.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceVipInfo {

    public boolean vip;
    public Date vipEndTime;//Nullable

    public String getVipEndDate() {
        if (vipEndTime == null) {
            return null;
        }
        // Formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(vipEndTime);
    }

    public boolean isVip() {
        return vip;
    }
}
