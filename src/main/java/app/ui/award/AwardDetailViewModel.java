/*
 * Holds one award and the outcome of claiming it. setAward records the id and an initial award,
 * then refreshes the award from the server, and the VIP-state callback refreshes it again.
 * claimAward asks the server to claim the award; on success it replaces the award and posts a
 * successful claim result, and otherwise posts an error unless the call is silent. Both server
 * calls return immediately while awardId is empty, so setAward must come first.
 */
package app.ui.award;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

import io.reactivex.functions.Consumer;

// 奖励详情 ViewModel
// 状态变化后重新拉取
public class AwardDetailViewModel extends VipStateViewModel {

    /**
     * Replaced by the initial award from setAward, by each successful load and by a successful
     * claim.
     */
    public MutableLiveData<Award> award;

    // 领取结果
    public MutableLiveData<Result<Boolean>> claimResult;

    /**
     * While this is null or empty, loadAward and claimAward return without sending a request.
     */
    public String awardId;

    public AwardDetailViewModel() {
        super();
        award = new MutableLiveData<>();
        claimResult = new SingleEventLiveData<>();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadAward();
    }

    // 领取奖励，silent 为 true 时不报告失败
    public void claimAward(boolean silent) {
        // 奖励ID为空，返回
        if (TextUtils.isEmpty(awardId)) return;
        ApiClient.getInstance(1).receiveAward(awardId)
                .subscribe(
                        new Consumer<Response<Award>>() {
                            @Override
                            public void accept(Response<Award> response) throws Exception {
                                // A claim counts as successful only when the server reports
                                // success and the returned award is marked as claimed. A
                                // successful response with hadClaimed false falls through to the
                                // error path.
                                if (response.isSuccess() && response.data != null && response.data.hadClaimed) {
                                    award.setValue(response.data);
                                    claimResult.setValue(new Result.Success<>(true));
                                    return;
                                }
                                // In silent mode only success is published; server-side failures
                                // leave claimResult untouched.
                                if (silent) return;
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    claimResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    claimResult.setValue(new Result.Error(new Result.ResException(R.string.claim_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (silent) return;
                                claimResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    // 加载奖励
    public void loadAward() {
        // 奖励ID为空，返回
        if (TextUtils.isEmpty(awardId)) return;
        ApiClient.getInstance(1).fetchAward(awardId)
                .subscribe(
                        new Consumer<Response<Award>>() {
                            @Override
                            public void accept(Response<Award> response) throws Exception {
                                if (response.isSuccess()) {
                                    // A successful response with null data clears the award;
                                    // failed responses keep the current one.
                                    award.setValue(response.data);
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

    public LiveData<Award> getAward() {
        return award;
    }

    public MutableLiveData<Result<Boolean>> getClaimResult() {
        return claimResult;
    }

    public void setAward(Award initialAward, String awardId) {
        // Passing the same id again, including null twice, does nothing, so the initial award is
        // not pushed again and no extra request is sent.
        if (Objects.equals(awardId, this.awardId)) return;
        this.awardId = awardId;
        award.setValue(initialAward);
        // 加载奖励
        loadAward();
    }
}
