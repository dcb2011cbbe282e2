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

import app.network.ApiClient;

import io.reactivex.Single;

public class SendPlayLogWorker extends RxWorker {

    public SendPlayLogWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Always goes through WorkManager, even when online. The request runs once a network is
     * connected.
     */
    public static void sendPlayLog(long position, long playId, boolean trial){
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendPlayLogWorker.class).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).setInputData(new Data.Builder().putBoolean("isTrial", trial).putLong("voiceId", playId).putLong("position", position).build()).build();
        WorkManager.getInstance(App.getInstance()).enqueue(request);
    }

    @Override
    public Single<Result> createWork() {
        long voiceId = getInputData().getLong("voiceId", 0L);
        // A missing voiceId reads as 0, so a request without a positive id fails without retry.
        if(voiceId <= 0){
            return Single.just(Result.failure());
        }
        long position = getInputData().getLong("position", 0L);
        boolean trial = getInputData().getBoolean("isTrial", false);

        // An unsuccessful response fails the work. Only a thrown error leads to a retry.
        return Single.k(ApiClient.getInstance(1).reportPlayRecord(position, voiceId, trial, true))
                .flatMap(response -> {
                    if(response.isSuccess()){
                        com.socks.library.KLog.debug("retry play log complete");
                        return Single.just(Result.success());
                    } else {
                        return Single.just(Result.failure());
                    }
                })
                .onErrorReturn(throwable -> Result.retry());
    }
}
