/*
 * Fetches the award list into LiveData on construction and whenever the VIP-state callback fires,
 * but only when the user session has a profile. Unlike the other list loaders, a failed response
 * or a request error sets the list to null.
 */
package app.ui.award;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.Response;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import io.reactivex.functions.Consumer;

// 奖励列表 ViewModel，无用户资料时不加载
// 状态变化后重新拉取
public class AwardListViewModel extends VipStateViewModel {

    /**
     * After a failed response or a request error this holds null, so observers must handle a null
     * list.
     */
    public MutableLiveData<List<Award>> awards;

    public AwardListViewModel() {
        super();
        awards = new MutableLiveData<>();
        loadAwards();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadAwards();
    }

    // 加载奖励列表
    public void loadAwards() {
        // Without a profile nothing is requested, and the list keeps whatever value it already
        // had.
        if (!UserSession.getInstance().hasProfile()) return;
        ApiClient.getInstance(1).fetchAwards()
                .subscribe(
                        new Consumer<Response<List<Award>>>() {
                            @Override
                            public void accept(Response<List<Award>> response) throws Exception {
                                if (response.isSuccess()) {
                                    // A successful response is published even if its data is null.
                                    awards.setValue(response.data);
                                    return;
                                }
                                awards.setValue(null);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                awards.setValue(null);
                            }
                        }
                );
    }

    public LiveData<List<Award>> getAwards() {
        return awards;
    }
}
