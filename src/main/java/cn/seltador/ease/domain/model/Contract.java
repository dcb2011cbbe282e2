/*
 * Subscription contract read from JSON, whose next deduction time is parsed in GMT+8 with the
 * given pattern. getNextPayDate formats that time as a date only and returns null when it is
 * absent.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contract {
    public long id;
    public String name;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public Date nextDeductTime;

    public String getNextPayDate() {
        if (nextDeductTime == null) {
            return null;
        }
        // The new SimpleDateFormat uses the device's default time zone, so a deduction just after
        // midnight GMT+8 prints the previous day on devices in zones behind GMT+8.
        return new SimpleDateFormat("yyyy-MM-dd").format(nextDeductTime);
    }
}
