/*
 * Reports family-membership slots from JSON: used is the relation count and remain is what is left
 * of familyNum, floored at zero.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FamilyVipInfo {
    public int familyNum;
    public List<FamilyVipRelationInfo> relationInfo;

    public int used() {
        return relationInfo != null ? relationInfo.size() : 0;
    }

    public int remain() {
        // With familyNum 3 and 5 relations this gives 0, not -2.
        return Math.max(0, familyNum - used());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FamilyVipRelationInfo {
        public String phone;
        public Date endTime;

        public String getVipEndDate() {
            // A new formatter each call, using the default locale and time zone, so no instance is
            // shared between threads; a null endTime gives null.
            return endTime != null ? new SimpleDateFormat("yyyy-MM-dd").format(endTime) : null;
        }
    }
}
