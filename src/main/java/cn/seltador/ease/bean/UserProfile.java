/*
 * Account profile deserialized by Jackson, with JSON keys renamed onto fields and dates parsed in
 * GMT+8. Three enums describe sex, VIP type and family-card role. The VIP and family enums map
 * unrecognised names to NONE through @JsonCreator and serialize back to their constant names. The
 * helper methods derive login state, paid VIP, family-card role and formatted dates from these
 * fields.
 */
package cn.seltador.ease.bean;

import android.text.TextUtils;

import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {

  @JsonProperty("memberId") public int uid;
  @JsonProperty("token") public String token;
  @JsonProperty("nickName") public String name;
  @JsonProperty("phone") public String mobile;
  public long registrationDays;
  @JsonProperty("sex") public Sex sex;
  @JsonProperty("avatar") public String avatar;
  /**
   * Parsed as a date in GMT+8, so the Date marks midnight of that day in that zone.
   */
  @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8") public Date birthday;
  public boolean vip;
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8") public Date vipEndTime;
  public VipType vipType;
  public boolean connectedPhone;
  public FamilyType familyType;

  public String getBirthDay() {
    if (birthday == null) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    // Formats in the same GMT+8 zone used for parsing, so the result matches the original JSON
    // date on any device time zone.
    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    return format.format(birthday);
  }

  public int getSexIndex() {
    try {
      // Only ids 0 to 2 are returned; a null sex yields SECRET's id, 2.
      if (sex != null && (sex.mId >= 0 && sex.mId <= 2)) {
        return sex.mId;
      }
    } catch (NumberFormatException ignore) {
    }
    return Sex.SECRET.mId;
  }

  public String getVipEndDate() {
    if (vipEndTime == null) {
      return null;
    }
    // Unlike getBirthDay, this uses the device's default time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(vipEndTime);
  }

  public boolean isFamilyCard() {
    // Calling equals on the constants makes a null familyType give false rather than throwing.
    return FamilyType.MASTER_CARD.equals(familyType) || FamilyType.RELATIVES_CARD.equals(familyType);
  }

  public boolean isLogged() {
    // A null or empty token means the user is not logged in.
    return !TextUtils.isEmpty(token);
  }

  public boolean isMaster() {
    return FamilyType.MASTER_CARD.equals(familyType);
  }

  public boolean isPayVip() {
    // A null vipType counts as NONE. For example, vip true with FREE gives false, and with PAY
    // gives true.
    return vip && (Optional.ofNullable(vipType).orElse(VipType.NONE).isPay());
  }

  public boolean isVip() {
    return vip;
  }

  public boolean vipUsable() {
    // Compares the end time against the current wall-clock time in milliseconds.
    return vipEndTime.getTime() > System.currentTimeMillis();
  }

  public enum Sex {
    MAN(0),
    WOMAN(1),
    SECRET(2);
    public final int mId;

    Sex(int id) {
      mId = id;
    }

    /**
     * Ids with no matching constant fall back to SECRET.
     */
    public static Sex getSexById(int id) {
      for (Sex sex : Sex.values()) {
        if (sex.mId == id) {
          return sex;
        }
      }
      return SECRET;
    }
  }

  public enum VipType {
    NONE(false), PAY(true), FREE(false);
    private final boolean pay;

    VipType(boolean pay) {
      this.pay = pay;
    }

    /**
     * Used by Jackson when reading the field; a null or unknown name gives NONE, because equals
     * never matches.
     */
    @JsonCreator
    public static VipType getType(String name) {
      for (VipType type : values()) {
        if (type.name().equals(name)) {
          return type;
        }
      }
      return NONE;
    }

    /**
     * Serialized as the plain constant name, so getType can read it back.
     */
    @JsonValue
    public String getJson() {
      return name();
    }

    public boolean isPay() {
      return pay;
    }
  }

  public enum FamilyType {
    /**
     * Only MASTER_CARD carries master true; RELATIVES_CARD and NONE carry false.
     */
    NONE(false), MASTER_CARD(true), RELATIVES_CARD(false);
    private final boolean master;

    FamilyType(boolean isMaster) {
      this.master = isMaster;
    }

    @JsonCreator
    public static FamilyType getType(String name) {
      for (FamilyType type : values()) {
        if (type.name().equals(name)) {
          return type;
        }
      }
      return NONE;
    }

    @JsonValue
    public String getJson() {
      return name();
    }

    public boolean isMaster() {
      return master;
    }
  }
}
