/*
 * Holds a boolean flag derived from a server setting. requestReviewCheck fetches the setting by
 * key. A successful response sets the flag to true unless the data equals a fixed string, while a
 * failed response or an error sets it to false. getReviewValue returns false until the first
 * result arrives.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.util.Optional;

import io.reactivex.functions.Consumer;

public class ReviewManager {

    public static ReviewManager getInstance() {
        if (instance == null) {
            instance = new ReviewManager();
        }
        return instance;
    }

    public static volatile ReviewManager instance;

    public MutableLiveData<Boolean> reviewLiveData;

    public ReviewManager() {
        reviewLiveData = new MutableLiveData<>();
    }

    private void onVersionChecked(Response<String> response) throws Exception {
        if (response.isSuccess()) {
            // Null data does not equal the fixed string, so a successful response with null data
            // gives true.
            reviewLiveData.setValue(!"4.8.8".equals(response.data));
        } else {
            reviewLiveData.setValue(false);
        }
    }

    private void onVersionError(Throwable throwable) throws Exception {
        reviewLiveData.setValue(false);
    }

    public LiveData<Boolean> getReviewLiveData() {
        return reviewLiveData;
    }

    public boolean getReviewValue() {
        return Optional.ofNullable(reviewLiveData).map(MutableLiveData::getValue).orElse(false);
    }

    public void requestReviewCheck() {
        // No scheduler is applied here, and the callbacks use setValue, which works only on the
        // main thread. This depends on fetchSetting delivering its results on the main thread.
        ApiClient.getInstance(1).fetchSetting("android.review.vivo")
                .subscribe(new Consumer<Response<String>>() {
                    @Override
                    public void accept(Response<String> response) throws Exception {
                        onVersionChecked(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVersionError(throwable);
                    }
                });
    }
}
