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

import k.a.a.b;

/**
 * 用户信息
 */
public class AppPrefs {
    /**
     * These string values are the stored keys; changing one loses whatever was saved under the old
     * value.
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
    public static String appActivateLocalDateTime = "appActivateLocalDateTime";
    public static String appOpenTimesByWeek = "appOpenTimesByWeek";
    public static String appOpenTimesWeek = "appOpenTimesWeek";

    public static String mediaOpenTimes = "mediaOpenTimes";

    public static String vipCenterOpenTimes = "vipCenterOpenTimes";


    public static String deviceOaidKey = "deviceOaidKey";
    public static String deviceActivatedKey = "deviceActivatedKey";

    public static String policyPrivacyAgreed = "policyPrivacyAgreed";


    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public final Context prefContext;

    public AppPrefs() {
        // Every read and write below goes through this wrapper, whose getPackageName returns the
        // app package plus ".normal".
        prefContext = new ContextWrapper(App.getInstance()) {
            @Override
            public String getPackageName() {
                return super.getPackageName() + ".normal";
            }
        };
    }

    public int getUserId() {
        return b.i(prefContext, userIdKey, 0);
    }

    public String getUserNick() {
        return b.q(prefContext, userNickKey, "");

    }

    public String getUserPhone() {
        String userPhone = b.q(prefContext, userPhoneKey, "");
        // A stored literal "null" reads back as null.
        if (userPhone.equals("null")) {
            return null;
        }
        return userPhone;
    }

    public String getUserPortrait() {
        return b.q(prefContext, userPortraitKey, "");
    }

    /**
     * This literal key is shared with setUserToken and clearUser and must stay identical in all
     * three.
     */
    public String getUserToken() {
        return b.q(prefContext, "REQUEST_HEADER_USER_TOKEN", "");
    }

    public void setBgmDelaySecond(int delay) {
        // Negative delays are ignored; the getter defaults to 30 * 60 = 1800 seconds.
        if (delay >= 0) {
            b.t(prefContext, bgmDelaySecondKey, delay);
        }
    }

    public void setBgmVolumeFactor(float factor) {
        // Values outside 0 to 1 are dropped without notice.
        if (factor >= 0f && factor <= 1f) {
            b.t(prefContext, bgmVolumeFactorKey, factor);
        }
    }

    public void saveUserProfile(UserProfile user) {
        // A null profile does nothing.
        if (user == null) {
            return;
        }
        // The userId event fires here, before nick, token and the rest are written, so a listener
        // reading them at that moment sees the old values.
        setUserId(user.uid);
        setUserNick(user.name);
        setUserPortrait(user.avatar);
        setUserToken(user.token);
        setUserPhone(user.mobile);
        setSuperVip(user.vip);
        // A missing vipType is stored as the JSON form of NONE.
        setVipType(Optional.ofNullable(user.vipType).orElse(UserProfile.VipType.NONE).getJson());
    }

    public void setUserId(int userId) {
        int oldVal = getUserId();
        // Only positive ids are stored, but the change event still fires with the requested value,
        // e.g. stored 5 and setUserId(0) keeps 5 yet reports 5 to 0. Equal old and new values fire
        // nothing.
        if (userId > 0) {
            b.t(prefContext, userIdKey, userId);
        }
        changeSupport.firePropertyChange("userId", oldVal, userId);
    }

    public void setUserNick(String userNick) {
        b.t(prefContext, userNickKey, userNick);
    }

    public void setUserPhone(String userPhone) {
        getUserPhone();
        b.t(prefContext, userPhoneKey, userPhone);
    }

    public void setUserPortrait(String userPortrait) {
        b.t(prefContext, userPortraitKey, userPortrait);
    }

    public void setUserToken(String userToken) {
        b.t(prefContext, "REQUEST_HEADER_USER_TOKEN", userToken);
    }

    public void setMainVolumeQualityFactor(float factor) {
        // Same 0 to 1 range as the background volume; the getter defaults to 1.
        if (factor >= 0f && factor <= 1f) {
            b.t(prefContext, mainVolumeQualityFactorKey, factor);
        }
    }

    public void setMelodyVolumeFactor(float factor) {
        // Compares the magnitude, so -1 to 1 is accepted; the getter defaults to -0.25.
        if (Math.abs(factor) >= 0f && Math.abs(factor) <= 1f) {
            b.t(prefContext, melodyVolumeFactorKey, factor);
        }
    }

    public void setGiveUpActivity(boolean giveUpActivity) {
        b.t(prefContext, userGiveUpActivityKey, giveUpActivity);
    }

    public void setMuteConsult(boolean mute) {
        b.t(prefContext, userMuteConsultKey, mute);
    }

    public void setMutePlantSound(boolean mute) {
        b.t(prefContext, userMutePlantSoundKey, mute);
    }

    public void setOpenClockInNotification(boolean open) {
        b.t(prefContext, userOpenClockInNotificationKey, open);
    }

    public void setOpenSleepAlarm(boolean open) { b.t(prefContext, userOpenSleepAlarmKey, open); }

    public void setSuperVip(boolean superVip) {
        b.t(prefContext, propertySuperVipKey, superVip);
    }

    public void setVipType(String vipType) {
        b.t(prefContext, propertyVipTypeKey, vipType);
    }

    public void setSleepType(int sleepType) {
        b.t(prefContext, userSleepTypemKey, sleepType);

    }
    public void setWakeUpAlarm(LocalTime time) {
        // Null is stored as "", which getWakeUpAlarm reads back as null.
        b.t(prefContext, userWakeUpAlarmKey, time != null ? time.toString() : "");
    }

    public void setVolumeBalanceFactor(float volumeBalanceFactor) {
        // Same -1 to 1 range; the getter defaults to -0.5.
        if (Math.abs(volumeBalanceFactor) >= 0f && Math.abs(volumeBalanceFactor) <= 1f) {
            b.t(prefContext, AppPrefs.volumeBalanceFactorKey, volumeBalanceFactor);
        }
    }

    public void setActivateTime(long time) {
        b.t(prefContext, appActivateLocalDateTime, time);
    }

    public void clearUser() {
        b.z(prefContext, "REQUEST_HEADER_USER_TOKEN");

        b.z(prefContext, userIdKey);
        b.z(prefContext, userIdKey);
        b.z(prefContext, userNickKey);
        b.z(prefContext, userGenderKey);
        b.z(prefContext, userPortraitKey);
        b.z(prefContext, userDescAudioKey);
        b.z(prefContext, userBirthKey);
        b.z(prefContext, userAlbumKey);
        b.z(prefContext, userDescriptionKey);
        b.z(prefContext, userTagKey);
        b.z(prefContext, userWxId);

        b.z(prefContext, ronglianSidKey);
        b.z(prefContext, ronglianPwdKey);
        b.z(prefContext, ronglianTokenKey);
        b.z(prefContext, ronglianVoipKey);
        b.z(prefContext, propertyPointKey);
        b.z(prefContext, propertyCoinKey);
        b.z(prefContext, propertySuperVipKey);
        b.z(prefContext, propertyVipTypeKey);
        b.z(prefContext, propertyVipExpireKey);
        b.z(prefContext, propertyCallPriceKey);
        b.z(prefContext, standardPropertyRMBKey);
        b.z(prefContext, standardTeacherKey);

        // Written after the removal so the key reads false rather than absent.
        b.t(prefContext, standardTeacherKey, Boolean.FALSE);

        // Old and new values differ, so this event fires on every call.
        changeSupport.firePropertyChange("NOTIFICATION_USER_LOG_OUT", false, true);
    }


    public void setAppOpenTimes(int appOpenTimes) {
        b.t(prefContext, AppPrefs.appOpenTimes, appOpenTimes);
    }

    public LocalDateTime getActivateDateTime() {
        // -1 marks a value never stored; the first call saves the current time and later calls
        // return that same moment.
        long activateTime = b.m(prefContext, appActivateLocalDateTime, -1L);
        if (activateTime == -1L) {
            activateTime = System.currentTimeMillis();
            setActivateTime(activateTime);
        }
        return DateUtils.toLocalDateTime(new Date(activateTime));
    }

    public void setOpenTimesByWeek(int appOpenTimesByWeek) {
        // Resets first, then the given value overwrites the zero.
        resetWeeklyCountIfNeeded();
        b.t(prefContext, AppPrefs.appOpenTimesByWeek, appOpenTimesByWeek);
    }

    public int getAppOpenTimes() {
        return b.i(prefContext, appOpenTimes, 0);
    }

    public void setDeviceActivated(boolean isActivated) {
        b.t(prefContext, deviceActivatedKey, isActivated);
    }

    public int getOpenTimesByWeek() {
        // Resets first, so a count left from an earlier week reads as 0.
        resetWeeklyCountIfNeeded();
        return b.i(prefContext, appOpenTimesByWeek, 0);
    }

    public void setDeviceOaid(String oaid) {
        b.t(prefContext, deviceOaidKey, oaid);
    }

    public int getBgmDelaySecond() {
        return b.i(prefContext, bgmDelaySecondKey, 30 * 60);
    }

    public void setHomeAutoScrolled(boolean homeAutoScrolled) {
        b.t(prefContext, AppPrefs.homeAutoScrolled, homeAutoScrolled);
    }

    public float getBgmVolumeFactor() {
        return b.e(prefContext, bgmVolumeFactorKey, 1f);
    }

    public void setMediaOpenTimes(int mediaOpenTimes) {
        b.t(prefContext, AppPrefs.mediaOpenTimes, mediaOpenTimes);
    }

    public String getDeviceOaid() {
        return b.q(prefContext, deviceOaidKey, "");
    }

    public void setPolicyPrivacyAgreed(boolean agreed) {
        b.t(prefContext, policyPrivacyAgreed, agreed);
    }

    public float getMainVolumeQualityFactor() {
        return b.e(prefContext, mainVolumeQualityFactorKey, 1f);
    }


    public void setSleepPageNaved(boolean homeAutoScrolled) {
        b.t(prefContext, AppPrefs.sleepPageNaved, homeAutoScrolled);
    }


    public int getMediaOpenTimes() {
        return b.i(prefContext, mediaOpenTimes, 0);
    }

    public void setStoryTipsShowTimes(int storyTipsShowTimes) {
        b.t(prefContext, AppPrefs.storyTipsShowTimes, storyTipsShowTimes);
    }

    public float getMelodyVolumeFactor() {
        return b.e(prefContext, melodyVolumeFactorKey, -0.25f);
    }

    public void setVipCenterOpenTimes(int vipCenterOpenTimes) {
        b.t(prefContext, AppPrefs.vipCenterOpenTimes, vipCenterOpenTimes);
    }

    public int getStoryTipsShowTimes() {
        return b.i(prefContext, storyTipsShowTimes, 0);
    }

    public boolean isGiveUpActivity() {
        return b.d(prefContext, userGiveUpActivityKey, false);
    }

    public final void resetWeeklyCountIfNeeded() {
        long week = DateUtils.lastWeekKey();
        // The week key is written before setOpenTimesByWeek(0), which calls back into this method;
        // the nested call then sees a match and stops. Writing it afterwards would recurse without
        // end.
        if (b.m(prefContext, appOpenTimesWeek, 0L) != week) {
            b.t(prefContext, appOpenTimesWeek, week);
            setOpenTimesByWeek(0);
        }
    }

    public boolean isMuteConsult() {
        return b.d(prefContext, userMuteConsultKey, false);
    }

    public boolean isSuperVip() {
        return b.d(prefContext, propertySuperVipKey, false);
    }

    public boolean isMutePlantSound() {
        return b.d(prefContext, userMutePlantSoundKey, false);
    }

    public String getVipType() {
        return b.q(prefContext, propertyVipTypeKey, "");
    }

    public boolean isOpenClockInNotification() {
        // Unlike the other flags here, this one defaults to on.
        return b.d(prefContext, userOpenClockInNotificationKey, true);
    }

    public boolean isOpenSleepAlarm() {
        return b.d(prefContext, userOpenSleepAlarmKey, false);
    }

    public UserProfile getUserProfile() {
        UserProfile user = new UserProfile();
        // Logged in means a non-empty token; otherwise an empty profile is returned without
        // reading any stored field.
        if (!isLoggedIn()) {
            return user;
        }
        user.uid = getUserId();
        user.name = getUserNick();
        // Fields saved as the text "null" come back as null.
        if (Objects.equals(user.name, "null")) user.name = null;
        user.avatar = getUserPortrait();
        if (Objects.equals(user.avatar, "null")) user.avatar = null;
        user.token = getUserToken();
        // A stored "null" token still counts as logged in above, yet the profile then carries a
        // null token.
        if (Objects.equals(user.token, "null")) user.token = null;
        user.mobile = getUserPhone();
        if (Objects.equals(user.mobile, "null")) user.mobile = null;
        user.vip = isSuperVip();
        user.vipType = UserProfile.VipType.getType(getVipType());
        return user;
    }

    public int getSleepType() {
        return b.i(prefContext, userSleepTypemKey, -1);
    }
    public LocalTime getWakeUpAlarm() {
        LocalTime alarm = null;
        String alarmStr = b.q(prefContext, userWakeUpAlarmKey, null);
        // Empty or unparseable text gives null; the parse error is only printed.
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
        return b.i(prefContext, vipCenterOpenTimes, 0);
    }

    public float getVolumeBalanceFactor() {
        return b.e(prefContext, volumeBalanceFactorKey, -0.5f);
    }
    public boolean isDeviceActivated() {
        return b.d(prefContext, deviceActivatedKey, false);
    }

    public boolean isHomeAutoScrolled() {
        return b.d(prefContext, homeAutoScrolled, false);
    }


    public boolean isPolicyPrivacyAgreed() {
        return b.d(prefContext, policyPrivacyAgreed, false);
    }

    public boolean isSleepPageNaved() {
        return b.d(prefContext, sleepPageNaved, false);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserToken());
    }

}
