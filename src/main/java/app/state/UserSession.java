/*
 * Holds the signed-in profile and, for signed-out devices, device VIP info as LiveData, and
 * derives uid, login and VIP answers from them. loadProfile reads the stored profile off the main
 * thread. It then either publishes the profile and refreshes it from the server, or clears the
 * session and requests device VIP. saveProfile writes the profile to LiveData and preferences,
 * runs the recover actions and clears device VIP once a profile exists.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.data.model.RecoverAction;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.util.Optional;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class UserSession {
    public static volatile UserSession instance;
    public MutableLiveData<UserProfile> profile = new MutableLiveData<>();
    public MutableLiveData<DeviceVipInfo> deviceVip = new MutableLiveData<>();
    /**
     * Run by saveProfile after every save.
     */
    public RecoverAction recoverAction = new RecoverAction();
    /**
     * Run whenever a saved profile or device info reports VIP.
     */
    public RecoverAction vipRecoverAction = new RecoverAction();

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public RecoverAction getVipRecoverAction() {
        return vipRecoverAction;
    }

    public LiveData<DeviceVipInfo> getDeviceVip() {
        return deviceVip;
    }

    public RecoverAction getRecoverAction() {
        return recoverAction;
    }

    public LiveData<UserProfile> getProfile() {
        return profile;
    }

    /**
     * 0 means signed out, and MoodCalendar stores signed-out moods under this uid.
     */
    public long getUid() {
        if (profile.getValue() != null) {
            return profile.getValue().uid;
        }

        return 0L;
    }

    public boolean isVipNotPay() {
        return this.isVip() && !this.isPayVip();
    }

    public boolean hasProfile() {
        return profile.getValue() != null;
    }

    public boolean isNewUser() {
        // Signed-out users count as new; otherwise a registrationDays value of 7 or less does.
        return !hasProfile() || profile.getValue().registrationDays <= 7;
    }

    public boolean isPayVip() {
        return Optional.ofNullable(profile.getValue()).map(UserProfile::isPayVip).orElse(false);
    }

    /**
     * A profile takes precedence, so a signed-in non-VIP is not VIP whatever the device info says.
     * Device info is read only without a profile.
     */
    public boolean isVip() {
        if (hasProfile()) {
            return profile.getValue().vip;
        }
        DeviceVipInfo vpi = deviceVip.getValue();
        if (vpi != null) {
            return vpi.vip;
        }
        return false;
    }

    public Single<UserProfile> loadProfile() {
        return Single.create(new SingleOnSubscribe<UserProfile>() {
            @Override
            public void subscribe(SingleEmitter<UserProfile> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getUserProfile());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Function<UserProfile, UserProfile>() {
            @Override
            public UserProfile apply(UserProfile userProfile) throws Exception {
                // A stored profile that is not logged in is treated as a logout: preferences are
                // cleared and device VIP is fetched instead.
                if (userProfile.isLogged()) {
                    profile.setValue(userProfile);
                    fetchProfile();
                } else {
                    SendLogWorker.sendLog("logoutStatus", "logout when load account but token");
                    logoutLocal();
                    fetchDeviceVip();
                }
                return userProfile;
            }
        });
    }

    public void fetchProfile() {
        ApiClient.getInstance(1).fetchUserProfile().subscribe(new Consumer<Response<UserProfile>>() {
            @Override
            public void accept(Response<UserProfile> accountResponse) throws Exception {
                if (accountResponse.isSuccess()) {
                    UserProfile userProfile = accountResponse.data;
                    if (userProfile == null) {
                        return;
                    }

                    // Skip when the user signed out while the request ran, so a late response
                    // cannot restore the session.
                    if (profile.getValue() == null) {
                        return;
                    }

                    // The fetched profile takes the current profile's token before it is saved.
                    userProfile.token = profile.getValue().token;
                    saveProfile(userProfile);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // ignore
            }
        });
    }

    public void fetchDeviceVip() {
        ApiClient.getInstance(1).fetchDeviceVipInfo().subscribe(new Consumer<Response<DeviceVipInfo>>() {
            @Override
            public void accept(Response<DeviceVipInfo> response) throws Exception {
                if (!response.isSuccess()) {
                    return;
                }

                DeviceVipInfo info = response.data;
                if (info == null) {
                    return;
                }

                // 未登录
                if (profile.getValue() == null) {
                    // Device info is applied only while signed out; once a profile exists, VIP
                    // comes from it.
                    setDeviceVip(info);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // ignore
            }
        });
    }

    public void refreshVip() {
        if (this.hasProfile()) {
            fetchProfile();
        } else {
            fetchDeviceVip();
        }
    }

    public void logoutLocal() {
        com.socks.library.KLog.debug("tagLogout: normal logout");
        // setValue requires the main thread. logoutRemote uses postValue and can be called from
        // any thread.
        profile.setValue(null);
        AppPrefs.getInstance().clearUser();
    }

    public void logoutRemote() {
        SendLogWorker.sendLog("logoutStatus", "post logout");
        profile.postValue(null);
        AppPrefs.getInstance().clearUser();
    }

    public void setDeviceVip(DeviceVipInfo info) {
        deviceVip.setValue(info);
        if (info != null && info.isVip()) {
            vipRecoverAction.recoverAction();
        }
    }

    /**
     * The LiveData updates before preferences are written and before the recover actions run.
     */
    public void saveProfile(UserProfile userProfile) {
        profile.setValue(userProfile);
        AppPrefs.getInstance().saveUserProfile(userProfile);
        AmbianceSettingsStore.getInstance().initHomeCover();
        recoverAction.recoverAction();
        if (userProfile != null && userProfile.isVip()) {
            vipRecoverAction.recoverAction();
        }
        if (userProfile != null) {
            // A non-null profile clears device VIP; isVip then answers from the profile alone.
            deviceVip.setValue(null);
        }
    }

    /**
     * Unlike saveProfile, this only updates LiveData: nothing is persisted and no recover action
     * runs.
     */
    public void updateProfile(UserProfile userProfile) {
        profile.setValue(userProfile);
    }

    // The members below are the names other screens call; each is one of the rules above.

    public boolean isLoggedIn() {
        return hasProfile();
    }

    public long getMemberId() {
        return getUid();
    }

    public boolean getVipStatus() {
        return isVip();
    }

    public LiveData<UserProfile> getUserProfile() {
        return getProfile();
    }

    public LiveData<DeviceVipInfo> getDeviceVipInfo() {
        return getDeviceVip();
    }

    public LiveData<DeviceVipInfo> getVipInfo() {
        return getDeviceVip();
    }

    public RecoverAction getState() {
        return getRecoverAction();
    }

    /**
     * A VIP who has not paid is a limited user: downloads, favourites and courses are capped.
     */
    public boolean isLimitedUser() {
        return isVipNotPay();
    }

    public boolean isLimitedVip() {
        return isVipNotPay();
    }

    /**
     * Full VIP rights: VIP and not limited.
     */
    public boolean hasVipRights() {
        return isVip() && !isVipNotPay();
    }

    public boolean hasVipAccess() {
        return isVip();
    }

    public void refreshAfterActivation() {
        refreshVip();
    }

    public void logout() {
        logoutRemote();
    }
}
