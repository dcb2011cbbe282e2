/*
 * Holds a weekly lottery image and flag from JSON; the id is not stored but computed on each call
 * by DateUtils.lastWeekKey(), and a null or empty image makes the content empty.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import app.util.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LotteryWeekContent implements Serializable {
    private static final long serialVersionUID = 4454193553491432026L;
    public String lotteryImg;
    public boolean isLottery;

    public long getId() {
        return DateUtils.lastWeekKey();
    }
    public boolean isEmpty() {
        return TextUtils.isEmpty(lotteryImg);
    }

}
