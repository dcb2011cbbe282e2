/*
 * Keeps the latest sleep record in a LiveData that both mirrors the database and takes local
 * edits. The constructor subscribes for good to the DAO's latest-record query and registers a
 * receiver for screen-on and user-present broadcasts. Each broadcast calls onScreenOn, which ends
 * the current record after a one-second delay. startSleep creates a record, and cancelSleep,
 * consumeCurrent and stopSleep edit the held one. All of them hand the record to publishRecord,
 * which sets the LiveData and inserts the record on a pool thread, and the database observer then
 * feeds the stored row back into the same LiveData.
 */
package cn.seltador.ease.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.seltador.ease.app.App;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.SleepRecord;
import app.util.ThreadPoolManager;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public class SleepRecordRepository {
    public static volatile SleepRecordRepository instance;

    public MutableLiveData<SleepRecord> recordLiveData = new MutableLiveData<>();
    /**
     * Copies each row the DAO query emits into recordLiveData, passing a null emission through as
     * well, so a null value means no stored record.
     */
    public Observer<SleepRecord> recordObserver = new Observer<SleepRecord>() {
        @Override
        public void onChanged(SleepRecord sleepRecord) {
            KLog.d("SleepRecordRepository", sleepRecord);
            if (sleepRecord != null) {
                KLog.d("sleepStatus", "id=" + sleepRecord.id + ", well=" + sleepRecord.isSleepWell() + ", consumed=" + sleepRecord.consumed);
            }
            recordLiveData.setValue(sleepRecord);
        }
    };
    /**
     * Goes through getInstance rather than the enclosing object, so the call lands on whichever
     * repository the static field holds.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KLog.d("sleepStatus", "screen on");
            getInstance().onScreenOn();
        }
    };

    /**
     * observeForever must run on the main thread, so whichever call first reaches getInstance has
     * to happen there.
     */
    public SleepRecordRepository() {
        AppDatabase.getInstance().sleepRecordDao().findLatest().observeForever(recordObserver);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        KLog.d("sleepStatus","init");

        App.getInstance().registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Creates the repository on first call and returns the same object afterwards, so that first
     * call also sets up the database subscription and the receiver registration.
     */
    public static SleepRecordRepository getInstance() {
        if (instance == null) {
            instance = new SleepRecordRepository();
        }
        return instance;
    }

    private void markCancelled(SleepRecord record) {
        record.cancel = true;
        publishRecord(record);
    }

    private void markConsumed(SleepRecord record) {
        record.consumed = true;
        publishRecord(record);
    }

    /**
     * synchronized together with the endTime check makes stopping idempotent: the first call
     * stamps the end time, logs and publishes, while a later call on the same record, e.g. from a
     * second screen-on broadcast, finds endTime set and does nothing.
     */
    private synchronized void markEnded(SleepRecord record) {
        if (record.endTime == null) {
            SendLogWorker.sendLog("sleepStatus", "action=stop");
            KLog.d("sleepStatus", "action=stop");

            record.endTime = new Date();
            publishRecord(record);
        }
    }

    /**
     * Acts on whatever record the LiveData holds; when it is null nothing is marked, though the
     * cancel log is still sent.
     */
    public void cancelSleep() {
        SendLogWorker.sendLog("sleepStatus", "action=cancel");
        KLog.d("sleepStatus", "action=cancel");

        Optional.ofNullable(recordLiveData.getValue())
                .ifPresent(this::markCancelled);
    }

    public void consumeCurrent() {
        Optional.ofNullable(recordLiveData.getValue())
                .ifPresent(this::markConsumed);
    }

    public LiveData<SleepRecord> getRecordLiveData() {
        return recordLiveData;
    }

    public void startSleep() {
        SendLogWorker.sendLog("sleepStatus", "action=start");
        KLog.d("sleepStatus", "action=start");

        // A fresh record carries only its start time; once publishRecord stores it, the DAO query
        // feeds it back as the latest record.
        SleepRecord record = new SleepRecord(new Date());
        publishRecord(record);
    }

    /**
     * The record's end time is stamped one second after the broadcast; the result is ignored and
     * errors go to the empty consumer.
     */
    public void onScreenOn() {
        Single.create(new SingleOnSubscribe<Boolean>() {//延迟1s
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                stopSleep();
            }
        }).delaySubscription(1L, TimeUnit.SECONDS).observeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void stopSleep() {
        Optional.ofNullable(recordLiveData.getValue())
                .ifPresent(this::markEnded);
    }

    /**
     * After a one-second delay on an io thread, re-posts the current record to observers and
     * writes it back with the DAO update; when the LiveData holds null nothing is posted or
     * written.
     */
    public void updateRecord() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                Optional.ofNullable(recordLiveData.getValue())
                        .ifPresent(sleepRecord -> {
                            recordLiveData.postValue(sleepRecord);
                            AppDatabase.getInstance().sleepRecordDao().update(sleepRecord);
                            emitter.onSuccess(true);
                        });
            }
        }).delaySubscription(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void publishRecord(SleepRecord sleepRecord) {
        // setValue may only run on the main thread, so any other thread uses postValue, which
        // delivers the value on the main thread later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {//主线程
            recordLiveData.setValue(sleepRecord);
        } else {//子线程
            recordLiveData.postValue(sleepRecord);
        }

        // The insert runs on a pool thread, so it finishes after the LiveData already shows the
        // record; the database observer then republishes the stored row.
        ThreadPoolManager.getInstance().execute(() -> {
            AppDatabase.getInstance().sleepRecordDao().insertAll(sleepRecord);
        });
    }

    // The names BaseActivity calls for the steps above.

    public LiveData<SleepRecord> getSleepRecord() {
        return getRecordLiveData();
    }

    public void consumeRecord() {
        consumeCurrent();
    }

    /**
     * The record is handed out again a second later, when the screen that held it back may be gone.
     */
    public void postponeRecord() {
        updateRecord();
    }

    /**
     * Drops the stored sleep records once their award is shown, so none of them is offered again.
     */
    public void clearPending() {
        ThreadPoolManager.getInstance().execute(() -> AppDatabase.getInstance().sleepRecordDao().deleteUserRecord());
    }
}
