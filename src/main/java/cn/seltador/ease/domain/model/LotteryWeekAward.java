/*
 * Classifies a weekly award by its type string and numbers as normal or family, and as empty when
 * it is neither.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LotteryWeekAward implements Serializable {
    private static final long serialVersionUID = 6210884435761940478L;

    public String type;
    public int days;
    public int familyNum;

    public boolean isEmpty() {
        return !isFamily() && !isNormal();
    }

    public boolean isNormal() {
        return "normal".equals(type) && days > 0;
    }

    public boolean isFamily() {
        // Both numbers must give a positive product: family with days 7 and familyNum 0 is not
        // family, so isEmpty is true.
        return "family".equals(type) && familyNum * days  > 0;
    }
}
