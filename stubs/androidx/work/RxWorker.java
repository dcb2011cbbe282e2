/*
 * Stand-in for androidx.work.RxWorker (artifact androidx.work:work-rxjava2, not served by Maven
 * Central at the work-runtime version used here). A worker whose work is the Single returned by
 * createWork(): it is subscribed on the worker's background executor, its value completes the
 * future WorkManager waits on, and stopping the worker disposes it.
 */
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable subscription;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<Result> createWork();

    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> future = SettableFuture.create();
        subscription = createWork()
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
