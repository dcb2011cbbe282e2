/*
 * Reads and writes the app's persisted settings and signed-in user data as key-value pairs through
 * SPUtils, using one shared, lazily created instance. Each getter supplies its own default, and
 * setters that check a range drop out-of-range values without writing. Login state comes from the
 * stored token: getUserProfile rebuilds a profile only when the token is non-empty, and clearUser
 * wipes the account keys and notifies changeSupport listeners. The weekly open count resets itself
 * whenever the stored week key differs from DateUtils.lastWeekKey().
 */
package app.state;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.UserProfile;

import app.util.DateUtils;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;

import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.Objects;

import prefs.SPUtils;

/**
 * 用户信息
 */
public class AppPrefs {
    /**
     * Only some of these keys have accessors here; clearUser removes the account and property keys
     * as a group.
     */
    public static String userIdKey = "userIdKey";
    public static String userPhoneKey = "userPhoneKey";
    public static String userNickKey = "userNickKey";
    public static String userGenderKey = "userGenderKey";
    public static String userPortraitKey = "userPortraitKey";
    public static String userDescAudioKey = "userDescAudioKey";
    public static String userBirthKey = "userBirthKey";
    public static String userAlbumKey = "userAlbumKey";
    public static String userDescriptionKey = "userDescriptionKey";
    public static String userTagKey = "userTagKey";
    public static String userWxId = "userWxId";
    public static String standardTeacherKey = "standardTeacherKey";

    public static String ronglianSidKey = "ronglianSidKey";
    public static String ronglianPwdKey = "ronglianPwdKey";
    public static String ronglianTokenKey = "ronglianTokenKey";
    public static String ronglianVoipKey = "ronglianVoipKey";
    public static String propertyPointKey = "propertyPointKey";
    public static String propertyCoinKey = "propertyCoinKey";
    public static String propertySuperVipKey = "propertySuperVipKey";
    public static String propertyVipTypeKey = "propertyVipTypeKey";
    public static String propertyVipExpireKey = "propertyVipExpireKey";
    public static String propertyCallPriceKey = "propertyCallPriceKey";
    public static String standardPropertyRMBKey = "standardPropertyRMBKey";

    public static AppPrefs instance;
    /**
     * Creates the instance on first call; the constructor reads App.getInstance(), so the
     * application object must exist before this runs.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * 播放器参数
     */
    public static String bgmVolumeFactorKey = "bgmVolumeFactorKey";
    public static String bgmDelaySecondKey = "bgmDelaySecondKey";
    public static String melodyVolumeFactorKey = "melodyVolumeFactorKey";

    public static String volumeBalanceFactorKey = "volumeBalanceFactorKey";
    public static String mainVolumeQualityFactorKey = "mainVolumeQualityFactorKey";

    /**
     * 用户放弃了参与活动
     */
    public static String userGiveUpActivityKey = "userGiveUpActivityKey";

    /**
     * 开启打卡通知
     */
    public static String userOpenClockInNotificationKey = "userOpenClockInNotificationKey";

    public static String userMuteConsultKey = "userMuteConsultKey";

    public static String userMutePlantSoundKey = "userMutePlantSoundKey";

    /**
     * 首页是否已自动滚动过
     */
    public static String homeAutoScrolled = "homeAutoScrolled";

    /**
     * 睡眠页面是否已引导过
     */
    public static String sleepPageNaved = "sleepPageNaved";

    /**
     * 是否开启睡眠闹钟
     */
    public static String userOpenSleepAlarmKey = "userOpenSleepAlarmKey";
    /**
     * 用户设置的唤醒闹钟
     */
    public static String userWakeUpAlarmKey = "userWakeUpAlarmKey";
    /**
     * 用户设置的睡眠类型，-1：未选择
     */
    public static String userSleepTypemKey = "userSleepTypemKey";

    public static String storyTipsShowTimes = "storyTipsShowTimes";

    public static String appOpenTimes = "appOpenTimes";
    /**
     * Holds epoch milliseconds as a long, written by setActivateTime and read by
     * getActivateDateTime.
     */
    public static String appActivateLocalDateTime = "appActivateLocalDateTime";
    public static String appOpenTimesByWeek = "appOpenTimesByWeek";
    /**
     * Stores the DateUtils.lastWeekKey() value that the current weekly count belongs to.
     */
    public static String appOpenTimesWeek = "appOpenTimesWeek";

    public static String mediaOpenTimes = "mediaOpenTimes";

    public static String vipCenterOpenTimes = "vipCenterOpenTimes";


    public static String deviceOaidKey = "deviceOaidKey";
    public static String deviceActivatedKey = "deviceActivatedKey";

    public static String policyPrivacyAgreed = "policyPrivacyAgreed";


    /**
     * Fires "userId" from setUserId and "NOTIFICATION_USER_LOG_OUT" from clearUser; listeners run
     * synchronously on the caller's thread.
     */
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public final Context prefContext;

    public AppPrefs() {
        // Every SPUtils call below receives this wrapper instead of the application, so anything
        // SPUtils derives from getPackageName sees the package name with ".normal" appended.
        prefContext = new ContextWrapper(App.getInstance()) {
            @Override
            public String getPackageName() {
                return super.getPackageName() + ".normal";
            }
        };
    }

    public int getUserId() {
        return SPUtils.getInt(prefContext, userIdKey, 0);
    }

    public String getUserNick() {
        return SPUtils.getString(prefContext, userNickKey, "");

    }

    public String getUserPhone() {
        String userPhone = SPUtils.getString(prefContext, userPhoneKey, "");
        // The literal text "null" is read back as a real null, while an absent key still gives "".
        if (userPhone.equals("null")) {
            return null;
        }
        return userPhone;
    }

    public String getUserPortrait() {
        return SPUtils.getString(prefContext, userPortraitKey, "");
    }

    public String getUserToken() {
        // The token key is a plain literal rather than a field; setUserToken, clearUser and
        // isLoggedIn depend on the same string.
        return SPUtils.getString(prefContext, "REQUEST_HEADER_USER_TOKEN", "");
    }

    public void setBgmDelaySecond(int delay) {
        // Negative delays are ignored without writing, leaving the stored value or
        // getBgmDelaySecond's default of 1800 seconds (30 * 60).
        if (delay >= 0) {
            SPUtils.put(prefContext, bgmDelaySecondKey, delay);
        }
    }

    public void setBgmVolumeFactor(float factor) {
        // Values outside 0..1 are dropped silently, so the previous factor, or the default of 1,
        // stays.
        if (factor >= 0f && factor <= 1f) {
            SPUtils.put(prefContext, bgmVolumeFactorKey, factor);
        }
    }

    public void saveUserProfile(UserProfile user) {
        if (user == null) {
            return;
        }
        // setUserId runs first and fires its event synchronously, so listeners still see the
        // previously stored nick, portrait, token, phone and VIP values.
        setUserId(user.uid);
        setUserNick(user.name);
        setUserPortrait(user.avatar);
        setUserToken(user.token);
        setUserPhone(user.mobile);
        setSuperVip(user.vip);
        // A null vipType is stored as the JSON form of VipType.NONE, so the previous type is not
        // kept.
        setVipType(Optional.ofNullable(user.vipType).orElse(UserProfile.VipType.NONE).getJson());
    }

    public void setUserId(int userId) {
        int oldVal = getUserId();
        // A non-positive id is not written, but the event still reports it as the new value.
        // PropertyChangeSupport skips equal old and new values, so saving the same id twice
        // notifies only once. For example, nothing stored (reads 0) and setUserId(42) writes 42
        // and fires 0 to 42.
        if (userId > 0) {
            SPUtils.put(prefContext, userIdKey, userId);
        }
        changeSupport.firePropertyChange("userId", oldVal, userId);
    }

    public void setUserNick(String userNick) {
        SPUtils.put(prefContext, userNickKey, userNick);
    }

    public void setUserPhone(String userPhone) {
        getUserPhone();
        SPUtils.put(prefContext, userPhoneKey, userPhone);
    }

    public void setUserPortrait(String userPortrait) {
        SPUtils.put(prefContext, userPortraitKey, userPortrait);
    }

    public void setUserToken(String userToken) {
        SPUtils.put(prefContext, "REQUEST_HEADER_USER_TOKEN", userToken);
    }

    public void setMainVolumeQualityFactor(float factor) {
        if (factor >= 0f && factor <= 1f) {
            SPUtils.put(prefContext, mainVolumeQualityFactorKey, factor);
        }
    }

    public void setMelodyVolumeFactor(float factor) {
        // The magnitude is tested, so the range is -1..1: -0.5 is stored and 1.2 is dropped. The
        // getter's default is -0.25.
        if (Math.abs(factor) >= 0f && Math.abs(factor) <= 1f) {
            SPUtils.put(prefContext, melodyVolumeFactorKey, factor);
        }
    }

    public void setGiveUpActivity(boolean giveUpActivity) {
        SPUtils.put(prefContext, userGiveUpActivityKey, giveUpActivity);
    }

    public void setMuteConsult(boolean mute) {
        SPUtils.put(prefContext, userMuteConsultKey, mute);
    }

    public void setMutePlantSound(boolean mute) {
        SPUtils.put(prefContext, userMutePlantSoundKey, mute);
    }

    public void setOpenClockInNotification(boolean open) {
        SPUtils.put(prefContext, userOpenClockInNotificationKey, open);
    }

    public void setOpenSleepAlarm(boolean open) { SPUtils.put(prefContext, userOpenSleepAlarmKey, open); }

    public void setSuperVip(boolean superVip) {
        SPUtils.put(prefContext, propertySuperVipKey, superVip);
    }

    public void setVipType(String vipType) {
        SPUtils.put(prefContext, propertyVipTypeKey, vipType);
    }

    public void setSleepType(int sleepType) {
        SPUtils.put(prefContext, userSleepTypemKey, sleepType);

    }
    public void setWakeUpAlarm(LocalTime time) {
        // A null time is stored as "", which getWakeUpAlarm reads back as null. Otherwise the text
        // is LocalTime.toString() output such as "07:30", which LocalTime.parse accepts.
        SPUtils.put(prefContext, userWakeUpAlarmKey, time != null ? time.toString() : "");
    }

    public void setVolumeBalanceFactor(float volumeBalanceFactor) {
        // As with the melody factor, -1..1 is accepted because the magnitude is tested; the
        // getter's default is -0.5.
        if (Math.abs(volumeBalanceFactor) >= 0f && Math.abs(volumeBalanceFactor) <= 1f) {
            SPUtils.put(prefContext, AppPrefs.volumeBalanceFactorKey, volumeBalanceFactor);
        }
    }

    public void setActivateTime(long time) {
        SPUtils.put(prefContext, appActivateLocalDateTime, time);
    }

    public void clearUser() {
        // Removing the token makes isLoggedIn false, so getUserProfile returns an empty profile
        // from here on.
        SPUtils.remove(prefContext, "REQUEST_HEADER_USER_TOKEN");

        SPUtils.remove(prefContext, userIdKey);
        SPUtils.remove(prefContext, userIdKey);
        SPUtils.remove(prefContext, userNickKey);
        SPUtils.remove(prefContext, userGenderKey);
        SPUtils.remove(prefContext, userPortraitKey);
        SPUtils.remove(prefContext, userDescAudioKey);
        SPUtils.remove(prefContext, userBirthKey);
        SPUtils.remove(prefContext, userAlbumKey);
        SPUtils.remove(prefContext, userDescriptionKey);
        SPUtils.remove(prefContext, userTagKey);
        SPUtils.remove(prefContext, userWxId);

        SPUtils.remove(prefContext, ronglianSidKey);
        SPUtils.remove(prefContext, ronglianPwdKey);
        SPUtils.remove(prefContext, ronglianTokenKey);
        SPUtils.remove(prefContext, ronglianVoipKey);
        SPUtils.remove(prefContext, propertyPointKey);
        SPUtils.remove(prefContext, propertyCoinKey);
        SPUtils.remove(prefContext, propertySuperVipKey);
        SPUtils.remove(prefContext, propertyVipTypeKey);
        SPUtils.remove(prefContext, propertyVipExpireKey);
        SPUtils.remove(prefContext, propertyCallPriceKey);
        SPUtils.remove(prefContext, standardPropertyRMBKey);
        SPUtils.remove(prefContext, standardTeacherKey);

        // standardTeacherKey was removed above and is now written as false, so afterwards the key
        // is present with false rather than absent.
        SPUtils.put(prefContext, standardTeacherKey, Boolean.FALSE);

        // false and true always differ, so every clearUser call notifies listeners. Player, mute,
        // counter, device and privacy keys are left in place.
        changeSupport.firePropertyChange("NOTIFICATION_USER_LOG_OUT", false, true);
    }


    public void setAppOpenTimes(int appOpenTimes) {
        SPUtils.put(prefContext, AppPrefs.appOpenTimes, appOpenTimes);
    }

    public LocalDateTime getActivateDateTime() {
        // -1 marks a time never recorded. The first call stores the current time, and every later
        // call returns that same moment.
        long activateTime = SPUtils.getLong(prefContext, appActivateLocalDateTime, -1L);
        if (activateTime == -1L) {
            activateTime = System.currentTimeMillis();
            setActivateTime(activateTime);
        }
        return DateUtils.toLocalDateTime(new Date(activateTime));
    }

    public void setOpenTimesByWeek(int appOpenTimesByWeek) {
        // The reset comes first, so when the week has changed its 0 is written before the caller's
        // value, and the caller's value is what remains.
        resetWeeklyCountIfNeeded();
        SPUtils.put(prefContext, AppPrefs.appOpenTimesByWeek, appOpenTimesByWeek);
    }

    public int getAppOpenTimes() {
        return SPUtils.getInt(prefContext, appOpenTimes, 0);
    }

    public void setDeviceActivated(boolean isActivated) {
        SPUtils.put(prefContext, deviceActivatedKey, isActivated);
    }

    public int getOpenTimesByWeek() {
        // The week is checked first, so a count from an earlier week reads as 0 once
        // DateUtils.lastWeekKey() moves on.
        resetWeeklyCountIfNeeded();
        return SPUtils.getInt(prefContext, appOpenTimesByWeek, 0);
    }

    public void setDeviceOaid(String oaid) {
        SPUtils.put(prefContext, deviceOaidKey, oaid);
    }

    public int getBgmDelaySecond() {
        return SPUtils.getInt(prefContext, bgmDelaySecondKey, 30 * 60);
    }

    public void setHomeAutoScrolled(boolean homeAutoScrolled) {
        SPUtils.put(prefContext, AppPrefs.homeAutoScrolled, homeAutoScrolled);
    }

    public float getBgmVolumeFactor() {
        return SPUtils.getFloat(prefContext, bgmVolumeFactorKey, 1f);
    }

    public void setMediaOpenTimes(int mediaOpenTimes) {
        SPUtils.put(prefContext, AppPrefs.mediaOpenTimes, mediaOpenTimes);
    }

    public String getDeviceOaid() {
        return SPUtils.getString(prefContext, deviceOaidKey, "");
    }

    public void setPolicyPrivacyAgreed(boolean agreed) {
        SPUtils.put(prefContext, policyPrivacyAgreed, agreed);
    }

    public float getMainVolumeQualityFactor() {
        return SPUtils.getFloat(prefContext, mainVolumeQualityFactorKey, 1f);
    }


    public void setSleepPageNaved(boolean homeAutoScrolled) {
        SPUtils.put(prefContext, AppPrefs.sleepPageNaved, homeAutoScrolled);
    }


    public int getMediaOpenTimes() {
        return SPUtils.getInt(prefContext, mediaOpenTimes, 0);
    }

    public void setStoryTipsShowTimes(int storyTipsShowTimes) {
        SPUtils.put(prefContext, AppPrefs.storyTipsShowTimes, storyTipsShowTimes);
    }

    public float getMelodyVolumeFactor() {
        return SPUtils.getFloat(prefContext, melodyVolumeFactorKey, -0.25f);
    }

    public void setVipCenterOpenTimes(int vipCenterOpenTimes) {
        SPUtils.put(prefContext, AppPrefs.vipCenterOpenTimes, vipCenterOpenTimes);
    }

    public int getStoryTipsShowTimes() {
        return SPUtils.getInt(prefContext, storyTipsShowTimes, 0);
    }

    public boolean isGiveUpActivity() {
        return SPUtils.getBoolean(prefContext, userGiveUpActivityKey, false);
    }

    public final void resetWeeklyCountIfNeeded() {
        long week = DateUtils.lastWeekKey();
        // The stored week defaults to 0. The new key is written before setOpenTimesByWeek(0), so
        // that call's own reset finds a match and returns, and the two methods stop calling each
        // other.
        if (SPUtils.getLong(prefContext, appOpenTimesWeek, 0L) != week) {
            SPUtils.put(prefContext, appOpenTimesWeek, week);
            setOpenTimesByWeek(0);
        }
    }

    public boolean isMuteConsult() {
        return SPUtils.getBoolean(prefContext, userMuteConsultKey, false);
    }

    public boolean isSuperVip() {
        return SPUtils.getBoolean(prefContext, propertySuperVipKey, false);
    }

    public boolean isMutePlantSound() {
        return SPUtils.getBoolean(prefContext, userMutePlantSoundKey, false);
    }

    public String getVipType() {
        return SPUtils.getString(prefContext, propertyVipTypeKey, "");
    }

    public boolean isOpenClockInNotification() {
        // Unlike the other switches, clock-in notifications default to on.
        return SPUtils.getBoolean(prefContext, userOpenClockInNotificationKey, true);
    }

    public boolean isOpenSleepAlarm() {
        return SPUtils.getBoolean(prefContext, userOpenSleepAlarmKey, false);
    }

    public UserProfile getUserProfile() {
        UserProfile user = new UserProfile();
        // Without a token, returns a new UserProfile with its default field values, never null.
        if (!isLoggedIn()) {
            return user;
        }
        user.uid = getUserId();
        user.name = getUserNick();
        // Each text field stored as the literal "null" becomes a real null again.
        if (Objects.equals(user.name, "null")) user.name = null;
        user.avatar = getUserPortrait();
        if (Objects.equals(user.avatar, "null")) user.avatar = null;
        user.token = getUserToken();
        if (Objects.equals(user.token, "null")) user.token = null;
        user.mobile = getUserPhone();
        if (Objects.equals(user.mobile, "null")) user.mobile = null;
        user.vip = isSuperVip();
        user.vipType = UserProfile.VipType.getType(getVipType());
        return user;
    }

    public int getSleepType() {
        return SPUtils.getInt(prefContext, userSleepTypemKey, -1);
    }
    public LocalTime getWakeUpAlarm() {
        LocalTime alarm = null;
        // An absent key gives null, which is treated like "". Text that LocalTime.parse rejects is
        // logged and also yields null.
        String alarmStr = SPUtils.getString(prefContext, userWakeUpAlarmKey, null);
        if (!TextUtils.isEmpty(alarmStr)) {
            try {
                alarm = LocalTime.parse(alarmStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alarm;
    }

    public int getVipCenterOpenTimes() {
        return SPUtils.getInt(prefContext, vipCenterOpenTimes, 0);
    }

    public float getVolumeBalanceFactor() {
        return SPUtils.getFloat(prefContext, volumeBalanceFactorKey, -0.5f);
    }
    public boolean isDeviceActivated() {
        return SPUtils.getBoolean(prefContext, deviceActivatedKey, false);
    }

    public boolean isHomeAutoScrolled() {
        return SPUtils.getBoolean(prefContext, homeAutoScrolled, false);
    }


    public boolean isPolicyPrivacyAgreed() {
        return SPUtils.getBoolean(prefContext, policyPrivacyAgreed, false);
    }

    public boolean isSleepPageNaved() {
        return SPUtils.getBoolean(prefContext, sleepPageNaved, false);
    }

    public boolean isLoggedIn() {
        // Login state rests on the token alone; the stored user id is not checked.
        return !TextUtils.isEmpty(getUserToken());
    }

    /**
     * AmbianceSettingsStore reads the focus switch back with isMutePlantSound, so both go through
     * the one stored key.
     */
    public void setFocusEnabled(boolean enabled) {
        setMutePlantSound(enabled);
    }
}
