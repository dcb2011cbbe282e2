package app.vip2;

import app.core.VipStateViewModel;
import app.network.ApiClient;

import cn.seltador.ease.domain.model.FamilyVipInfo;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

public class FamilyVipViewModel extends VipStateViewModel {

    /**
     * familyVipInfo is initialized before this body runs, even though it is declared below.
     */
    public FamilyVipViewModel() {
        loadFamilyVip();
    }

    public MutableLiveData<FamilyVipInfo> familyVipInfo = new MutableLiveData<>();

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadFamilyVip();
    }

    public void loadFamilyVip() {
        ApiClient.getInstance(1)
                .fetchFamilyVipInfo()
                .y(response -> {
                    onFamilyVipLoaded(response);
                }, e -> {
                    onFamilyVipError(e);
                });
    }

    public MutableLiveData<FamilyVipInfo> getFamilyVipInfo() {
        return familyVipInfo;
    }

    /**
     * A success can still publish null when the response has no data. Failures and errors always
     * publish null.
     */
    private void onFamilyVipLoaded(Response<FamilyVipInfo> response) throws Exception {
        if (response.isSuccess()) {
            familyVipInfo.m(response.data);
        } else {
            familyVipInfo.m(null);
        }
    }

    private void onFamilyVipError(Throwable e) throws Exception{
        familyVipInfo.m(null);
    }
}
