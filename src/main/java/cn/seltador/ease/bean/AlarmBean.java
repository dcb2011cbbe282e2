/*
 * Serializable description of a local reminder notification. Title and subtitle are held as string
 * resource ids, with an action string, a flow type and a remote flag. getPayload resolves the
 * resource ids through a Context into nested AlarmPayload, PayloadBody and PayloadExt objects,
 * whose unknown JSON fields Jackson ignores. getTag and getNotificationId both derive from id.
 */
package cn.seltador.ease.bean;

import android.content.Context;

import cn.seltador.ease.MainActivity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

public class AlarmBean implements Serializable {

  /**
   * A fixed serialVersionUID keeps previously serialized instances readable when fields compile
   * differently.
   */
  private static final long serialVersionUID = 5885734328019080265L;
  public int id;
  /**
   * title and subTitle are string resource ids, turned into text only in getPayload.
   */
  public int title;
  public int subTitle;
  public String action;
  public int flowType;
  public boolean remote;

  public AlarmBean(int id, int title, int subTitle, String action) {
    // The short constructor sets flowType to 0, so isFlow() is false, and remote to false.
    this(id, title, subTitle, action, 0, false);
  }

  public int getNotificationId() {
    return id;
  }

  public AlarmPayload getPayload(Context context) {
    AlarmPayload payload = new AlarmPayload();
    payload.display_type = "notification";
    payload.extra = new PayloadExt(action);
    // The resolved title becomes both ticker and title, the subtitle becomes text, and
    // MainActivity's class name is the target activity.
    payload.body = new PayloadBody(context.getString(title), context.getString(subTitle), MainActivity.class.getName());
    return payload;
  }

  public String getTag() {
    // For example, id 7 gives the tag "flow-7".
    return String.format("flow-%d", id);
  }

  public boolean isFlow() {
    // Any non-zero flowType counts as a flow alarm.
    return flowType != 0;
  }

  public boolean isRemote() {
    return remote;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AlarmPayload {
    public String display_type;
    public PayloadBody body;
    public PayloadExt extra;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class PayloadExt {

    public String action;

    public PayloadExt(String action) {
      this.action = action;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class PayloadBody {
    public String ticker, title, text;
    public String activity;
    public boolean play_sound, play_vibrate;
    public String after_open;


    /**
     * title is copied from ticker, and sound, vibration and after_open "go_activity" are fixed for
     * every payload.
     */
    public PayloadBody(String ticker, String text, String activity) {
      this.ticker = ticker;
      this.text = text;
      this.title = ticker;
      this.activity = activity;
      this.play_sound = true;
      this.play_vibrate = true;
      this.after_open = "go_activity";
    }
  }

  public AlarmBean(int id, int title, int subTitle, String action, int flowType, boolean remote) {
    this.id = id;
    this.title = title;
    this.subTitle = subTitle;
    this.action = action;
    this.flowType = flowType;
    this.remote = remote;
  }
}
