/*
 * Reports playback to the server on io threads. startPlayLog submits a trial-play record and then
 * resumes playback at that id. addPlayLogEnd reports the played duration and, if the request
 * fails, hands the same values to SendPlayLogWorker. updatePlayLogEnd sends the same report with
 * no fallback.
 */
package app.playback;

import cn.seltador.ease.http.worker.SendPlayLogWorker;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.AwardRepository;
import app.state.DashboardStore;
import app.state.PlaybackController;

import io.reactivex.internal.functions.Functions;

public class PlayLogViewModel extends VipStateViewModel {


    public boolean loggingEnabled = true;
    public int retryCount;
    public long lastLogId;

    public void startPlayLog(long id) {
        var api = ApiClient.getInstance(1);
        api.submitTrialPlay(0, null, id, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(() -> PlaybackController.getInstance().resumeAt(id))
                .subscribe(bean -> {
                    // Awards are synced only after the submission succeeds.
                    AwardRepository.getInstance().syncAwards();
                }, Functions.emptyConsumer());
    }

    public void addPlayLogEnd(long logId, long duration) {
        // Records with a non-positive id or duration are dropped.
        if (logId > 0 && duration > 0) {
            com.socks.library.KLog.v("MasterClassPlayerViewModel", "addPlayLogEnd: " + logId + "position: " + duration);
            ApiClient.getInstance(1)
                    .reportPlayRecord(duration, logId, false)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            response -> DashboardStore.getInstance().refreshDashboard(true),
                            e -> SendPlayLogWorker.sendPlayLog(duration, logId, false));
        }
    }

    public void updatePlayLogEnd(long logId, long duration) {
        // Same guard as addPlayLogEnd, but errors are ignored and nothing is retried.
        if (logId > 0 && duration > 0) {
            com.socks.library.KLog.v("MasterClassPlayerViewModel", "updatePlayLogEnd: " + logId + "position: " + duration);
            ApiClient.getInstance(1)
                    .reportPlayRecord(duration, logId, false)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
    }

}
