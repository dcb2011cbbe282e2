/*
 * Tracks whether the medal can be shared and reports the result of sharing it. The share status
 * comes from a server check that runs on construction and whenever the VIP-state callback fires;
 * the check is skipped when there is no user profile. shareMedal reports a click to the server. On
 * success it posts a success result and asks the user session to fetch the profile again. canShare
 * combines the loaded status with a global restriction flag.
 */
package app.ui.award;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.state.RestrictManager;
import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;
import app.util.SingleEventLiveData;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

// 奖章分享 ViewModel
// 状态变化后重新拉取
public class MedalViewModel extends VipStateViewModel {

    // 奖章分享状态
    public MutableLiveData<Boolean> shareStatus;

    // 分享结果
    public MutableLiveData<Result<Boolean>> shareResult;

    public MedalViewModel() {
        super();
        shareStatus = new MutableLiveData<>();
        shareResult = new SingleEventLiveData<>();

        // Right after construction the status can still be null; canShare treats null as not
        // shareable.
        loadShareStatus();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadShareStatus();
    }

    // 分享奖章
    public void shareMedal(boolean delay) {
        // The click is reported under the same key, SHARE_MEDAL, that loadShareStatus checks.
        ApiClient.getInstance(1).reportClick("SHARE_MEDAL")
                // 延时1秒
                .delaySubscription(delay ? 1L : 0L, TimeUnit.SECONDS)
                .subscribe(
                        new Consumer<Response>() {
                            @Override
                            public void accept(Response response) throws Exception {
                                if (response.isSuccess()) {
                                    shareResult.setValue(new Result.Success(0));
                                    UserSession.getInstance().fetchProfile();
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    shareResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    // 分享失败
                                    shareResult.setValue(new Result.Error(new Result.ResException(R.string.claim_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The new exception copies the throwable's message and keeps the
                                // throwable as its cause.
                                shareResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    public void loadShareStatus() {
        if (!UserSession.getInstance().hasProfile()) return;
        ApiClient.getInstance(1).checkCode("SHARE_MEDAL")
                .subscribe(
                        new Consumer<Response<Boolean>>() {
                            @Override
                            public void accept(Response<Boolean> response) throws Exception {
                                // Failed responses and request errors leave the previous status
                                // untouched.
                                if (response.isSuccess()) {
                                    shareStatus.setValue(response.data);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        }
                );
    }

    public MutableLiveData<Result<Boolean>> getShareResult() {
        return shareResult;
    }

    public MutableLiveData<Boolean> getShareStatus() {
        return shareStatus;
    }

    public boolean canShare() {
        // The restriction check runs first, so when isAwardAll returns true sharing is refused
        // whatever status was loaded.
        if (RestrictManager.getInstance().isAwardAll()) return false;
        // 分享状态为 true 时才可以分享
        return shareStatus.getValue() != null && shareStatus.getValue();
    }

}
