/*
 * Polls the user profile to confirm that a VIP activation or renewal has taken effect. The
 * constructor snapshots the VIP flag and end time of the profile held by UserSession. Each
 * refreshVip call, when active and idle, fetches a fresh profile and compares it with that
 * snapshot through isVipActive. Each answer goes to vipResult as Success(true or false); once five
 * requests have finished, further calls post an Error instead.
 */
package app.vip;

import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;
import app.state.UserSession;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Date;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class VipViewModel extends ViewModel {

    public Disposable disposable;
    public boolean active = false;
    /**
     * Counts finished requests; doFinally raises it whatever the outcome.
     */
    public int retryCount = 0;

    public Date cachedVipEndTime = null;
    /**
     * Stays 0 when the starting profile has no end time, so any later end time after the epoch
     * counts as newer.
     */
    public long cachedVipEndMillis = 0L;
    public boolean wasVip = false;

    public MutableLiveData<Result<Boolean>> vipResult = new MutableLiveData();

    public MutableLiveData<Result<Boolean>> getVipResult() {
        return vipResult;
    }

    public boolean getActive(){
        return active;
    }

    public VipViewModel() {
        UserProfile currentProfile = (UserProfile) UserSession.getInstance().getProfile().getValue();
        if (currentProfile != null) {
            wasVip = currentProfile.isVip();
            cachedVipEndTime = currentProfile.vipEndTime;
        }
        if (cachedVipEndTime != null) {
            cachedVipEndMillis = cachedVipEndTime.getTime();
        }
    }

    // 判断 VIP 是否处于有效状态（新增激活或续费）
    public boolean isVipActive(UserProfile profile) {
        if (profile == null) {
            return false;
        }
        if (!profile.isVip()) {
            return false;
        }

        Date newEndTime = profile.vipEndTime;
        // With a cached end of 1,000 ms and a new end of 2,000 ms this returns true. Equal end
        // times return false, so an unchanged membership does not count.
        if (newEndTime != null) {
            long newEndMillis = newEndTime.getTime();
            return newEndMillis > cachedVipEndMillis;
        }

        // 保底逻辑
        return !wasVip && profile.isVip();
    }

    // 轮询接口，判断 VIP 是否有效
    public void refreshVip() {
        // This is checked before active, so once five requests have finished, every call posts an
        // Error even while inactive.
        if (retryCount >= 5) {
            vipResult.setValue(new Result.Error(new Exception()));
            return;
        }
        if (!active) {
            return;//unactive，跳过
        }
        // A subscription that is not yet disposed is treated as a request still running, so
        // overlapping calls are dropped.
        if (disposable != null && !disposable.isDisposed()) {
            return;//在执行中，跳过
        }

        disposable = ApiClient.getInstance(1)
                .fetchUserProfile()
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        retryCount++;
                    }
                })
                .subscribe(new Consumer<Response<UserProfile>>() {
                    @Override
                    public void accept(Response<UserProfile> response) throws Exception {
                        if (!response.isSuccess() || response.data == null) {
                            // Failures report Success(false) rather than Error, which leaves the
                            // caller free to poll again until the limit.
                            vipResult.setValue(new Result.Success<>(false));
                            return;
                        }

                        UserProfile profile = response.data;
                        boolean vipStateOk = isVipActive(profile);
                        vipResult.setValue(new Result.Success<>(vipStateOk));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        vipResult.setValue(new Result.Success<>(false));
                    }
                });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops any pending request when the ViewModel is cleared.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
