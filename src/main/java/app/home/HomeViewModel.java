/*
 * Drives the home screen: a fixed title, a VIP banner image URL and upgrade info, each exposed as
 * LiveData. The constructor and each VIP state change ask DashboardStore to refresh and then
 * reload the banner. The upgrade check runs only when loadUpgradeInfo is called.
 */
package app.home;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.UpgradeInfo;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.AmbianceSettingsStore;
import app.state.DashboardStore;
import app.util.SingleEventLiveData;

import java.util.Collections;

import io.reactivex.internal.functions.Functions;

public class HomeViewModel extends VipStateViewModel {

    public final MutableLiveData<String> title;
    public final MutableLiveData<String> bannerImage;

    public SingleEventLiveData<UpgradeInfo> upgradeInfo;


    public HomeViewModel() {
        super();
        bannerImage = new MutableLiveData<>();
        upgradeInfo = new SingleEventLiveData<>();
        title = new MutableLiveData<>();
        // Default title, set before any observer attaches.
        title.setValue("会员");
        DashboardStore.getInstance().refreshDashboard(false);
        loadVipBanner();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        DashboardStore.getInstance().refreshDashboard(false);
        loadVipBanner();
    }

    private void handleUpgradeInfo(Response<UpgradeInfo> response) throws Exception {
        if (response.isSuccess())
            upgradeInfo.setValue(response.data);
    }

    private void handleBanner(Response<ActivityAdBean> response) throws Exception {
        // The banner changes only on a successful response with a non-empty image; otherwise it
        // keeps its previous value, which is null at first.
        if (response.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.img))
            bannerImage.setValue(response.data.img);
    }

    public void loadUpgradeInfo() {
        // Errors are swallowed by the empty consumer, leaving upgradeInfo unchanged.
        ApiClient.getInstance(1).checkUpgrade().subscribe(this::handleUpgradeInfo, Functions.emptyConsumer());
    }

    public LiveData<UpgradeInfo> getUpgradeInfo() {
        return upgradeInfo;
    }

    public void loadVipBanner() {
        // The banner is requested only while auto-play is disabled; otherwise bannerImage keeps
        // its current value.
        if (!AmbianceSettingsStore.getInstance().isAutoPlayEnabled()) {
            ApiClient.getInstance(1)
                    .fetchActivityAds(Collections.singletonList(ActivityAdBean.VIP_AD_ME_CONSULT_BANNER))
                    .subscribe(this::handleBanner, Functions.emptyConsumer());
        }
    }
}
