/*
 * Maps the names of array resources to fixed int ids in the same way as the animation constants,
 * but with the upper half 0x7f03, so an id in this class never equals one in the animation class.
 * Each value is a compile-time constant that is copied into the classes that read it.
 */
package cn.seltador.ease;

/** Array resources */
public final class R$array {
  /**
   * Numbering restarts at index 0 here. The names stay in ascending order, and the index rises by
   * one per field.
   */
  public static final int alarm_questions = 0x7f030000;

  public static final int bgm_delay_seconds = 0x7f030001;

  public static final int care_memos = 0x7f030002;

  public static final int collect_titles = 0x7f030003;

  public static final int count_down_items = 0x7f030004;

  public static final int count_down_items_ab = 0x7f030005;

  public static final int count_down_items_auto = 0x7f030006;

  public static final int count_down_items_auto_short = 0x7f030007;

  public static final int count_down_items_short = 0x7f030008;

  public static final int entries_private_sms = 0x7f030009;

  public static final int exo_playback_speeds = 0x7f03000a;

  public static final int exo_speed_multiplied_by_100 = 0x7f03000b;

  public static final int favor_titles = 0x7f03000c;

  public static final int flow_titles = 0x7f03000d;

  public static final int home_cover_names = 0x7f03000e;

  public static final int more_action_actions = 0x7f03000f;

  public static final int more_action_actions_fm = 0x7f030010;

  public static final int more_action_actions_qe = 0x7f030011;

  public static final int pay_channels_continue = 0x7f030012;

  public static final int pay_channels_continue_plan_b = 0x7f030013;

  public static final int pay_channels_default = 0x7f030014;

  public static final int pay_channels_normal = 0x7f030015;

  public static final int report_titles = 0x7f030016;

  public static final int sexes = 0x7f030017;

  public static final int share_channels_download = 0x7f030018;

  public static final int share_channels_normal = 0x7f030019;

  public static final int share_channels_normal_qq = 0x7f03001a;

  public static final int share_channels_normal_qq_and_weibo = 0x7f03001b;

  public static final int share_channels_normal_weibo = 0x7f03001c;

  /**
   * Index 0x1d is 29, so 30 constants are defined, with indexes 0 through 29.
   */
  public static final int vip_type_titles = 0x7f03001d;
}
