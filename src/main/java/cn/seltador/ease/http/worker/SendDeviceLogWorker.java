/*
 * Reports play-session progress to the server and queues a WorkManager retry when a report errors.
 * beginSession records the start time, refreshes two shared managers and sends an empty report;
 * the response supplies the session id kept in the static lastSessionId. reportElapsedTime later
 * sends the milliseconds since that start together with that id. Both entry points return early
 * while ClickThrottle reports a throttle. A failed send becomes a one-time job that runs
 * createWork once a network is connected.
 */
package cn.seltador.ease.http.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import cn.seltador.ease.app.App;

import app.state.ActiveRecordManager;
import app.state.UpcomingContent;
import app.util.ClickThrottle;
import app.network.ApiClient;

import io.reactivex.Single;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

public class SendDeviceLogWorker extends RxWorker {

    /**
     * Shared by the static senders and the background job. Each successful response overwrites it,
     * and it stays null until the first one arrives.
     */
    public static Long lastSessionId;
    public static LocalDateTime startTime;

    public SendDeviceLogWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void reportElapsedTime(){
        if(ClickThrottle.isThrottled()){
            return;
        }
        // Measures milliseconds from startTime to now, so a session started 90 seconds ago gives
        // 90000. If beginSession has not run, 0 is sent.
        Long playedTo = Optional.ofNullable(startTime).map(time -> time.until(LocalDateTime.now(), ChronoUnit.MILLIS)).orElse(0L);
        sendDeviceLog(playedTo, lastSessionId);
    }

    public static void sendDeviceLog(Long playedTo, Long sessionId){
        // The subscription is not awaited, so lastSessionId changes only when the response
        // arrives. A report issued before then still carries the previous id.
        ApiClient.getInstance(1).reportPlayProgress(playedTo, sessionId).subscribe(res -> {
            if(res.isSuccess()){
                lastSessionId = (Long) res.data;
            }
        }, throwable -> {
            // on failure, retry through WorkManager once a network is available; 0 stands for a missing value
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendDeviceLogWorker.class)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).setInputData(new Data.Builder().putLong("playedTo", playedTo == null ? 0L : playedTo).putLong("sessionId", sessionId == null ? 0L : sessionId).build()).build();
            WorkManager.getInstance(App.getInstance()).enqueue(request);
        });
    }

    public static void beginSession(){
        if(ClickThrottle.isThrottled()){
            return;
        }
        ActiveRecordManager.getInstance().checkTodayRecordAsync();
        UpcomingContent.getInstance().loadNewest();
        // startTime is set before the report is sent, so elapsed time counts from this call even
        // if the request errors and is retried later.
        startTime = LocalDateTime.now();
        sendDeviceLog(null, null);
    }

    @Override
    public Single<Result> createWork() {
        // A playedTo of exactly 0 ms cannot be told apart from a missing value, so it is sent as
        // null.
        Long playedTo = getInputData().getLong("playedTo", 0L);
        Long sessionId = getInputData().getLong("sessionId", 0L);

        // 0 marks a value that was not set
        if(playedTo == 0) playedTo = null;
        if(sessionId == 0) sessionId = null;

        // A thrown error becomes retry, so WorkManager reschedules the job. A response that
        // completes but is unsuccessful ends the job as failure, with no retry.
        return Single.fromObservable(ApiClient.getInstance(1).reportPlayProgress(playedTo, sessionId))
                .flatMap(response -> {
                    if(response.isSuccess()){
                        com.socks.library.KLog.debug("retry log complete");
                        lastSessionId = (Long) response.data;
                        return Single.just(Result.success());
                    } else {
                        return Single.just(Result.failure());
                    }
                })
                .onErrorReturn(throwable -> Result.retry());

    }

}
