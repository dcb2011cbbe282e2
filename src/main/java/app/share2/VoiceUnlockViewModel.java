/*
 * Tracks the unlock state of a voice item through two independent server calls. checkUnlockDate
 * reads the voice's unlock end date and stores it in UnlockManager without posting anything, while
 * unlockVoice queries the scene status and posts the outcome to unlockResult. Neither call keeps
 * its subscription, so neither can be cancelled.
 */
package app.share2;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.UnlockManager;
import app.network.ApiClient;

import java.util.Optional;

import java.util.concurrent.TimeUnit;

public class VoiceUnlockViewModel extends ViewModel {
    public MutableLiveData<Result<Integer>> unlockResult = new MutableLiveData<>();

    public MutableLiveData<Result<Integer>> getUnlockResult() {
        return unlockResult;
    }

    /**
     * Only a successful response with data and a non-null end date updates UnlockManager; every
     * other case, errors included, changes nothing.
     */
    public void checkUnlockDate(long id) {
        ApiClient.getInstance(1)
                .fetchVoice(id, null, null)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null) {
                        Optional.ofNullable(response.data.getUnlockEndDate()).ifPresent(date -> UnlockManager.getInstance().unlockVoice(id, date));
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void unlockVoice(long id) {
        ApiClient.getInstance(1)
                .fetchSceneStatus(id)
                .delaySubscription(2L, TimeUnit.SECONDS)
                .subscribe(response -> {
                    handleUnlockResponse(response);
                }, throwable -> {
                    handleUnlockError(throwable);
                });
    }

    /**
     * A success posts 0. A failure posts the server message when there is one, and otherwise the
     * unlock_failed string resource wrapped in a ResException.
     */
    private void handleUnlockResponse(Response response) throws Exception {
        if (response.isSuccess()) {
            unlockResult.setValue(new Result.Success<>(0));
        } else if (!TextUtils.isEmpty(response.msg)) {
            unlockResult.setValue(new Result.Error(new Exception(response.msg)));
        } else {
            unlockResult.setValue(new Result.Error(new Result.ResException(R.string.unlock_failed)));
        }
    }
    private void handleUnlockError(Throwable throwable) throws Exception {
        unlockResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }
}
