package app.share2;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import f.q.p_2;
import f.q.x;

import app.state.UnlockManager;
import app.network.ApiClient;

import j$.util.Optional;

import java.util.concurrent.TimeUnit;

public class VoiceUnlockViewModel extends x {
    public p_2<Result<Integer>> unlockResult = new p_2<>();

    public p_2<Result<Integer>> getUnlockResult() {
        return unlockResult;
    }

    public void checkUnlockDate(long id) {
        ApiClient.getInstance(1)
                .fetchVoice(id, null, null)
                .t(l.a.v.a.c())
                .y(response -> {
                    // An unlock is recorded only when the voice has an end date. Failures and
                    // missing dates change nothing.
                    if (response.isSuccess() && response.data != null) {
                        Optional.ofNullable(response.data.getUnlockEndDate()).ifPresent(date -> UnlockManager.getInstance().unlockVoice(id, date));
                    }
                }, l.a.t.b.a.a());
    }

    public void unlockVoice(long id) {
        ApiClient.getInstance(1)
                .fetchSceneStatus(id)
                .d(2L, TimeUnit.SECONDS)
                .y(response -> {
                    handleUnlockResponse(response);
                }, throwable -> {
                    handleUnlockError(throwable);
                });
    }

    /**
     * Success posts 0. On failure, the server message is preferred, with a generic string resource
     * used only when msg is empty.
     */
    private void handleUnlockResponse(Response response) throws Exception {
        if (response.isSuccess()) {
            unlockResult.m(new Result.Success<>(0));
        } else if (!TextUtils.isEmpty(response.msg)) {
            unlockResult.m(new Result.Error(new Exception(response.msg)));
        } else {
            unlockResult.m(new Result.Error(new Result.ResException(2131952270)));
        }
    }
    private void handleUnlockError(Throwable throwable) throws Exception {
        unlockResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }
}
