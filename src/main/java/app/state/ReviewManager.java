package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;

import f.q.p_2;

import app.network.ApiClient;

import j$.util.Optional;

import l.a.s.c;

public class ReviewManager {

    public static ReviewManager getInstance() {
        if (instance == null) {
            instance = new ReviewManager();
        }
        return instance;
    }

    public static volatile ReviewManager instance;

    public p_2<Boolean> reviewLiveData;

    public ReviewManager() {
        reviewLiveData = new p_2<>();
    }

    private void onVersionChecked(Response<String> response) throws Exception {
        if (response.isSuccess()) {
            // Review mode is on whenever the server value differs from "4.8.8", including a null
            // value. A failed response or an error turns it off.
            reviewLiveData.m(!"4.8.8".equals(response.data));
        } else {
            reviewLiveData.m(false);
        }
    }

    private void onVersionError(Throwable throwable) throws Exception {
        reviewLiveData.m(false);
    }

    public LiveData<Boolean> getReviewLiveData() {
        return reviewLiveData;
    }

    public boolean getReviewValue() {
        // Gives false until a value has been set.
        return Optional.ofNullable(reviewLiveData).map(p_2::d).orElse(false);
    }

    public void requestReviewCheck() {
        // Each call fetches the android.review.vivo key from the server again.
        ApiClient.getInstance(1).fetchStringByKey("android.review.vivo")
                .y(new c<Response<String>>() {
                    @Override
                    public void accept(Response<String> response) throws Exception {
                        onVersionChecked(response);
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVersionError(throwable);
                    }
                });
    }
}
