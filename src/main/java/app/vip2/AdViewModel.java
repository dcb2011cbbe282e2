package app.vip2;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.network.ApiClient;

import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AdViewModel extends ViewModel {

    /**
     * Field initializers run before the constructor body, so adImageUrl already exists when loadAd
     * runs.
     */
    public AdViewModel() {
        loadAd();
    }

    public MutableLiveData<String> adImageUrl = new MutableLiveData<>();

    public LiveData<String> getAdImage() {
        return adImageUrl;
    }

    public void loadAd() {
        ApiClient.getInstance(1)
                .fetchActivityAd()
                .y(response -> {
                    onAdLoaded(response);
                }, e -> {
                    onAdError(e);
                });
    }

    private void onAdLoaded(Response<ActivityAdBean> response) throws Exception{
        // Failure, missing data and an empty image all become null, so observers treat null as "no
        // ad".
        if (response.isSuccess() && response.data != null && !TextUtils.isEmpty(response.data.img)) {
            adImageUrl.m(response.data.img);
        } else {
            adImageUrl.m(null);
        }
    }

    private void onAdError(Throwable e) throws Exception {
        adImageUrl.m(null);
    }

}
