/*
 * Holds an activation name and a VIP end time parsed from "yyyy-MM-dd HH:mm:ss" in GMT+8, and
 * formats that time as a date string.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Activation {
    public String name;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public Date vipEndTime;

    /**
     * Returns null when no end time was sent; otherwise formats it as yyyy-MM-dd in the device's
     * default time zone.
     */
    public String getVipEndDate() {
        if(vipEndTime == null){
            return null;
        }else{
            return new SimpleDateFormat("yyyy-MM-dd").format(vipEndTime);
        }
    }
}
