/*
 * Sends a tagged log entry through ApiClient.fetchAlbumByTag, appending the active-day record
 * count held by ActiveRecordManager. If the immediate send errors, it falls back to a
 * network-constrained WorkManager job. The job stores the already-amended content, so createWork
 * sends it unchanged and the count reflects the moment of the first attempt. In the job, a thrown
 * error asks WorkManager to retry, while an unsuccessful response or a missing tag ends the job as
 * failed.
 */
package cn.seltador.ease.http.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import cn.seltador.ease.app.App;

import app.state.ActiveRecordManager;
import app.network.ApiClient;

import io.reactivex.Single;

public class SendLogWorker extends RxWorker {

    public SendLogWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Ensures content carries activeDays. For "a=1" with 3 records this gives "a=1, activeDays=3".
     * Empty content is replaced by "activeDays=3" alone. Content already containing activeDays
     * is kept as given.
     */
    public static void sendLog(String tag, String content){

        if(!TextUtils.isEmpty(content) && !content.contains("activeDays")) {
            content += ", activeDays=" + ActiveRecordManager.getInstance().getRecordSize();
        }
        else if(TextUtils.isEmpty(content)) {
            content = "activeDays=" + ActiveRecordManager.getInstance().getRecordSize();
        }

        // The error lambda needs an effectively final variable because content is reassigned
        // above.
        final String contentCopy = content;
        // The empty consumer discards successful responses; only the error path has any effect.
        ApiClient.getInstance(1).fetchAlbumByTag(tag, content)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                    // on failure, retry through WorkManager once a network is available
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendLogWorker.class)
                            .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).setInputData(new Data.Builder().putString("tag", tag).putString("content", contentCopy).build()).build();
                    WorkManager.getInstance(App.getInstance()).enqueue(request);
                });
    }

    @Override
    public Single<Result> createWork() {
        String tag = getInputData().getString("tag");
        // Without a tag the job fails at once instead of calling the server, and WorkManager does
        // not retry it.
        if(tag == null || TextUtils.isEmpty(tag)) return Single.just(Result.failure());
        // content may be null here and is passed on as read.
        String content = getInputData().getString("content");

        return Single.fromObservable(ApiClient.getInstance(1).fetchAlbumByTag(tag, content))
                .flatMap(response -> {
                    if(response.isSuccess()){
                        com.socks.library.KLog.debug("retry log complete");
                        return Single.just(Result.success());
                    } else {
                        return Single.just(Result.failure());
                    }
                })
                .onErrorReturn(throwable -> Result.retry());
    }
}
