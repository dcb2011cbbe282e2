/*
 * Watches the session's profile and device-VIP LiveData for the view model's lifetime and calls
 * the onVipStateChanged hook on login, logout, a user switch or a VIP change. Each listener
 * compares the incoming value with the one it last stored in its field, then stores the new one.
 * The constructor registers both listeners and onCleared removes them.
 */
package app.core;

import android.content.Context;

import app.state.UserSession;
import app.util.AnalyticsHelper;

import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.socks.library.KLog;

import java.util.Objects;

/**
 * vip状态监听
 */
public class VipStateViewModel extends ViewModel {


    public UserProfile user;

    public final Observer<? super UserProfile> userListener = new Observer<UserProfile>() {
        @Override
        public void onChanged(UserProfile newUser) {
            // The same reference means no change. A null on either side is login or logout.
            // Otherwise the VIP flag and end time are checked before uid, so switching to a user
            // with a different VIP state counts as a VIP change.
            if (user != newUser) {
                boolean vipStateChanged = false;
                boolean userChanged = false;
                if (user == null || newUser == null) {
                    KLog.debug("login or logout");
                    userChanged = true;
                } else {
                    if (user.isVip() != newUser.isVip() || !Objects.equals(user.vipEndTime, newUser.vipEndTime)) {
                        KLog.debug("vip state changed");
                        vipStateChanged = true;
                    } else if (user.uid != newUser.uid) {
                        KLog.debug("user changed: old: " + user.uid + " new: " + newUser.uid);
                        userChanged = true;
                    }
                }

                KLog.v("old user: " + user);
                KLog.v("new user: " + newUser);
                // inited is still false while observeForever delivers the current value inside the
                // constructor, so those first deliveries only record the value. user is seeded
                // beforehand, so the profile's first delivery is the same reference.
                if ((vipStateChanged || userChanged) && inited) {
                    onVipStateChanged();
                }
            }
            user = newUser;
        }
    };

    public DeviceVipInfo deviceInfo;
    public final Observer<? super DeviceVipInfo> deviceListener = new Observer<DeviceVipInfo>() {
        @Override
        public void onChanged(DeviceVipInfo newDeviceInfo) {

            if (deviceInfo != newDeviceInfo) {
                boolean vipStateChanged = false;
                // Here a device value appearing or disappearing counts as a VIP change. Between
                // two non-null values only isVip is compared.
                if (deviceInfo == null || newDeviceInfo == null) {
                    KLog.debug("device login or logout");
                    vipStateChanged = true;
                } else {
                    if (deviceInfo != null && newDeviceInfo != null && deviceInfo.isVip() != newDeviceInfo.isVip()) {
                        KLog.debug("device vip state changed");
                        vipStateChanged = true;
                    }
                }

                KLog.v("old deviceInfo: " + deviceInfo);
                KLog.v("new deviceInfo: " + newDeviceInfo);
                KLog.v("inited: " + inited);
                if (vipStateChanged && inited) {
                    onVipStateChanged();
                }
            }
            deviceInfo = newDeviceInfo;
        }
    };

    public final boolean inited;

    public VipStateViewModel() {
        user = UserSession.getInstance().getProfile().getValue();
        UserSession.getInstance().getProfile().observeForever(userListener);
        UserSession.getInstance().getDeviceVip().observeForever(deviceListener);
        inited = true;
    }

    /**
     * Empty hook for subclasses, called on the main thread, where LiveData runs its observers.
     */
    public void onVipStateChanged() {}

    @Override
    public void onCleared() {
        // The session outlives this view model, so without removal it would keep calling both
        // listeners and keep this object reachable.
        UserSession.getInstance().getProfile().removeObserver(userListener);
        UserSession.getInstance().getDeviceVip().removeObserver(deviceListener);
        super.onCleared();
    }

    public void trackQuestionnaireClick(Context context) {
        AnalyticsHelper.onEvent(context, "questionnaire_click");
    }
}
