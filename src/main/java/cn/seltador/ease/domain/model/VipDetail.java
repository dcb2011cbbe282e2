/*
 * Models the VIP purchase page: normal and family cards plus their privilege icons and images,
 * bound from renamed JSON keys. Accessors pick the first discount or free card, filter out
 * continuous or free cards, and null-guard the privilege hubs. Each card decides whether its
 * discount is live by combining the server end time with the RestrictManager discount window, and
 * formats the time left. Ext builds link markup for the purchase button text.
 */
package cn.seltador.ease.domain.model;

import android.os.SystemClock;
import android.text.TextUtils;

import app.state.RestrictManager;
import app.util.DateUtils;

import cn.seltador.ease.storage.dao.Restrict;

import java.time.LocalDateTime;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VipDetail {

    /**
     * Mapped from normalCardList and may stay null when absent, which every card accessor below
     * checks before use.
     */
    @JsonProperty("normalCardList")
    public List<Card> cards;

    @JsonProperty("familyCardList")
    public List<Card> familyCards;

    public boolean isShowNormal;

    @JsonProperty("normalPrivilege")
    public PrivilegeHub privileges;

    @JsonProperty("familyPrivilege")
    public PrivilegeHub familyPrivileges;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivilegeHub {
        @JsonProperty("privilegeImg")
        public List<PrivilegeImg> privilegeImgs;
        @JsonProperty("privilegeIcon")
        public List<Privilege> privilegeIcons;
    }

    public List<Privilege> getPrivilegeIcons() {
        if (privileges == null)
            return null;
        return privileges.privilegeIcons;
    }

    public List<PrivilegeImg> getPrivilegeImgs() {
        if (privileges == null)
            return null;
        return privileges.privilegeImgs;
    }

    public List<Privilege> getFamilyPrivilegeIcons() {
        if (familyPrivileges == null)
            return null;
        return familyPrivileges.privilegeIcons;
    }

    public List<PrivilegeImg> getFamilyPrivilegeImgs() {
        if (familyPrivileges == null)
            return null;
        return familyPrivileges.privilegeImgs;
    }

    /**
     * Returns the first card the server flags as discount, in list order, without the end-time or
     * RestrictManager checks that isDiscount applies.
     */
    public Card getDiscountCard() {
        if (cards == null) {
            return null;
        }
        for (Card card : cards) {
            if (card.discount) {
                return card;
            }
        }
        return null;
    }

    public List<Card> getCardsWithoutContinuity() {
        if(cards != null){
            // Builds a new list on each call; with no cards it returns an empty list rather than
            // null, unlike getDiscountCard.
            return (List) cards.stream().filter(c-> !c.isContinuity()).collect(Collectors.toList());
        }else {
            return new ArrayList<>();
        }
    }


    public List<Card> getCardsWithoutFree() {
        if(cards != null){
            // Drops only cards whose actualPrice is exactly zero, so a card priced at 50 (0.5
            // after division) is kept.
            return (List) cards.stream().filter(c-> c.actualPrice!=0).collect(Collectors.toList());
        }else {
            return new ArrayList<>();
        }
    }

    public Card getFreeCard() {
        if (cards == null) {
            return null;
        }
        for (Card card : cards) {
            if (card.actualPrice == 0f) {
                return card;
            }
        }
        return null;
    }

    /**
     * 家庭卡数量
     */
    public int getFamilyCardCount(){
        return familyCards != null ? familyCards.size():0;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Card implements Serializable {
        private static final long serialVersionUID = -2396959453973662146L;

        public long id;
        public String type;
        public String continueType;
        public String promotionLabel;
        public String name;
        public boolean discount;
        /**
         * Prices are stored in hundredths: the getters ending in Y divide by 100, so 1990 becomes
         * 19.9.
         */
        public float originalPrice;
        public float actualPrice;

        public Date showEndTime;
        @JsonProperty("cardInfo")
        public Ext extObj;

        /**
         * 是否是连续订阅卡
         */
        public boolean isContinuity() {
            // True for CONTINUITY cards, and for FREE or FAMILY cards whose continueType is
            // anything but NONE, including null; for example FREE with no continueType counts as
            // continuous.
            return "CONTINUITY".equals(type) || ("FREE".equals(type) && !"NONE".equals(continueType))
                    || ("FAMILY".equals(type) && !"NONE".equals(continueType)) ;
        }


        public boolean isContinueMonthCard(){
            return "MONTH".equals( continueType);
        }

        public boolean isContinueYearCard(){
            return "YEAR".equals( continueType);
        }

        public boolean isContinueHalfYearCard(){
            return "SEMI_ANNUALLY".equals( continueType);
        }

        public boolean isFamilyCard(){
            return "FAMILY".equals( type);
        }

        /**
         * 服务器返回是否是优惠
         */
        public boolean isInServerDiscount() {
            if (showEndTime == null) {
                return false;
            }
            // Needs both the server discount flag and an end time still in the future; a null end
            // time returns false before any conversion.
            return discount && DateUtils.toLocalDateTime(showEndTime).isAfter(LocalDateTime.now());
        }

        /**
         * 是否是优惠
         */
        public boolean isDiscount() {
            // The server window is checked first, the last day then bypasses the local limit, and
            // only otherwise does RestrictManager decide.
            if (!isInServerDiscount()) {
                return false;
            }
            if (atLastDay()) {//服务器返回处于优惠最后一天
                return true;
            }

            return RestrictManager.getInstance().isInDiscountTime();
        }

        public boolean atLastDay() {
            if (!isInServerDiscount()) {
                return false;
            }
            // True when under 24 hours remain, e.g. 23 hours left; because the server check comes
            // first, an end time already past never counts.
            return showEndTime.getTime() - System.currentTimeMillis() < 24 * 60 * 60 * 1000L;
        }

        /**
         *
         * @return 距离优惠结束的剩余时间，如果不在优惠中，显示0分钟
         */
        public String  getDisCountRemain(){

            // A null end time gives null rather than a minute count.
            if(showEndTime==null) return null;

            Date now = new Date();
            // Whole seconds left until the server end time, with integer division dropping the
            // fraction.
            long diffSec = (showEndTime.getTime() - now.getTime()) / 1000;
            // Away from the last day the server time is capped by the local window: zero when
            // RestrictManager reports no discount time, the time left since entering the VIP
            // center in the limited case, otherwise DISCOUNT_MAX_MS.
            if (!atLastDay()) {
                if (!RestrictManager.getInstance().isInDiscountTime()) {
                    diffSec = 0;
                } else if (RestrictManager.getInstance().isInLimitedDiscountTime()) {
                    // Both timestamps must come from SystemClock.elapsedRealtime, which keeps
                    // counting through deep sleep and ignores wall-clock changes.
                    long elapsedMs = SystemClock.elapsedRealtime() - RestrictManager.getInstance().getVipCenterInTime();
                    long discountRemainSec = (Restrict.DISCOUNT_MAX_MS - elapsedMs) / 1000;
                    diffSec = Math.min(diffSec, discountRemainSec);
                } else {
                    diffSec = Math.min(diffSec, Restrict.DISCOUNT_MAX_MS / 1000);
                }
            }

            // Splits the seconds into units; e.g. 93780 s is 1563 min, giving 3 minutes and 26
            // hours, then 1 day and 2 hours, printed as 1天2小时3分钟.
            long diffMin = diffSec / 60;
            long minutes = (diffMin % 60);

            long hours = diffMin / 60;
            long diffDay = hours / 24;
            hours = hours % 24;
            String counting;
            if (diffDay > 0) {
                counting = String.format("%d天%d小时%d分钟", diffDay, hours, minutes);
            } else if (hours > 0) {
                counting = String.format("%d小时%d分钟", hours, minutes);
            } else {
                counting = String.format("%d分钟", minutes);
            }

             return counting;
        }
        
        public Ext getExt() {
            return extObj;
        }

        public float getActualPriceY() {
            return actualPrice / 100f;
        }

        public float getOriginalPriceY() {
            return originalPrice / 100f;
        }

        public Date getShowEndTime() {
            return showEndTime;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ext implements Serializable {
        private static final long serialVersionUID = 6561676844890886154L;

        public String buyButtonText;
        public String buyButtonDownText;
        public String jumpText;
        public String jumpUrl;
        public boolean isJump;

        public String familyContent;
        public int familyNum;//家庭共享人数

        /**
         * Appends the description, then, when isJump is set, an anchor with jumpUrl as an unquoted
         * href and jumpText as its label; missing parts are skipped but the tags are still
         * written, e.g. isJump with no url or text gives <a href=></a>.
         */
        public String getRichText() {
            StringBuffer sb = new StringBuffer();
            if (buyButtonDownText != null)
                sb.append(buyButtonDownText);
            if (isJump) {
                sb.append("<a href=");
                if (jumpUrl != null)
                    sb.append(jumpUrl);
                sb.append(">");
                if (!TextUtils.isEmpty(jumpText))
                    sb.append(jumpText);
                sb.append("</a>");
            }
            return sb.toString();
        }

        /**
         * 带帮助图标链接的富文本
         */
        public String getRichTextWithHelpIcon() {
            StringBuffer sb = new StringBuffer();
            if (buyButtonDownText != null)
                sb.append(buyButtonDownText);
            if (isJump) {
                sb.append("<a href=");
                if (jumpUrl != null)
                    sb.append(jumpUrl);
                sb.append(">");
                // Uses the same anchor as getRichText, but the link shows an image named help.jpg
                // instead of jumpText.
                sb.append("<img src=help.jpg ");
                sb.append("/>");
                sb.append("</a>");
            }
            return sb.toString();
        }
        public String getTipsText() {
            // Only the description, or an empty string when it is null.
            StringBuffer sb = new StringBuffer();
            if (buyButtonDownText != null)
                sb.append(buyButtonDownText);
            return sb.toString();
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Privilege {
        public String icon;
        public String iconNew;
        public String title;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PrivilegeImg {
        public String img;
        public String imgNew;
    }
}
