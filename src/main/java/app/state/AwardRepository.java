/*
 * Keeps award records in the local database and mirrors the database's unclaimed record into
 * currentRecord. The constructor registers recordObserver on the DAO's findUnClaimed query, so
 * each result of that query becomes the new currentRecord value. Claiming changes the in-memory
 * record right away and then writes to the database on a pool thread, where markClaimed inserts or
 * updates the row by code. syncAwards fetches codes from ApiClient after a one-second delay and
 * stores each through saveRecord, which skips codes already in the database. The DAO is reached
 * directly from pool threads and the RxJava io scheduler.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AwardRecord;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.network.ApiClient;
import app.util.ThreadPoolManager;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public class AwardRepository {
    public MutableLiveData<AwardRecord> currentRecord = new MutableLiveData<>();
    public static volatile AwardRepository instance;

    public Observer<AwardRecord> recordObserver = new Observer<AwardRecord>() {
        @Override
        public void onChanged(AwardRecord record) {
            // Runs on the main thread, as LiveData delivers observeForever callbacks there, which
            // is why setValue is allowed here.
            KLog.d("AwardClaimRepository", record);
            currentRecord.setValue(record);
        }
    };


    /**
     * Created on first call, and creating it registers the database observer, so currentRecord
     * stays empty until this has run once.
     */
    public static AwardRepository getInstance() {
        if (instance == null) instance = new AwardRepository();
        return instance;
    }

    public AwardRepository() {
        AppDatabase.getInstance().awardRecordDao().findUnClaimed().observeForever(recordObserver);
    }

    /**
     * Deduplicates by code: saving code "A" twice inserts one row, and an existing row keeps its
     * claimed flag.
     */
    public void saveRecord(AwardRecord record) {
        if (AppDatabase.getInstance().awardRecordDao().findByCode(record.code) == null) {
            AppDatabase.getInstance().awardRecordDao().insertAll(record);
        }
    }

    public void claimByCode(String code) {
        markClaimed(code);
    }

    /**
     * A missing code gets a new row that is already claimed, so a later saveRecord with that code
     * finds it and does not add an unclaimed copy.
     */
    public final void markClaimed(String code) {
        AwardRecord record = AppDatabase.getInstance().awardRecordDao().findByCode(code);
        if (record == null) {
            record = new AwardRecord(code);
            record.claimed = true;
            AppDatabase.getInstance().awardRecordDao().insertAll(record);
        } else {
            record.claimed = true;
            AppDatabase.getInstance().awardRecordDao().update(record);
        }
    }

    public LiveData<AwardRecord> getCurrentRecord() {
        return currentRecord;
    }

    public boolean hasUnclaimedRecord() {
        // False when there is no current record or when it is already claimed.
        return Optional.ofNullable(currentRecord.getValue()).map(r -> !r.claimed).orElse(false);
    }

    public void clearUserRecords() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance().awardRecordDao().deleteUserRecord();
            }
        });
    }

    /**
     * Uses setValue, so it must be called on the main thread; re-setting the same object still
     * notifies observers of the change.
     */
    public void claimAward(String code) {
        AwardRecord record = currentRecord.getValue();
        if (record != null && Objects.equals(code, record.code)) {
            if (!record.claimed) {
                record.claimed = true;
                currentRecord.setValue(record);
            }
        }
        // The stored record is marked claimed whether or not it is the current one
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                claimByCode(code);
            }
        });
    }

    public void claimAfterDelay() {
        // Waits one second on the io scheduler, then posts the current record (postValue because
        // this is off the main thread) and writes it back with update. With no current record the
        // emitter never signals, so nothing happens; errors are dropped by the empty consumer.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                Optional.ofNullable(currentRecord.getValue())
                        .ifPresent(record -> {
                            emitRecord(emitter, record);
                        });
            }

            private void emitRecord(SingleEmitter<Boolean> emitter, AwardRecord r) {
                currentRecord.postValue(r);
                AppDatabase.getInstance().awardRecordDao().update(r);
                emitter.onSuccess(true);
            }
        })
                .delaySubscription(1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void syncAwards() {
        // Awards are fetched only when the session has a profile. Each returned code is stored at
        // most once through saveRecord. The member's awards newly earned (tryAward), not the list
        // of every award, which holds those not earned as well.
        if (!UserSession.getInstance().hasProfile()) return;
        // The delayed result is moved to the io scheduler so saveRecord's database calls run off
        // the main thread; network errors go to the empty consumer and are ignored.
        ApiClient.getInstance(1).fetchMyAwards()
                .delaySubscription(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<List<Award>>>() {
                    @Override
                    public void accept(Response<List<Award>> response) throws Exception {
                        // A failed response or null data stores nothing.
                        if (response.isSuccess() && response.data != null) {
                            for (Award award : response.data) {
                                saveRecord(new AwardRecord(award.code));
                            }
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void syncAward(String code) {
        if (UserSession.getInstance().hasProfile()) return;
        // Stores the requested code, not a code from the response, once the fetch succeeds with
        // non-null data; errors are ignored.
        ApiClient.getInstance(1).fetchAward(code)
                .delaySubscription(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<Award>>() {
                    @Override
                    public void accept(Response<Award> response) throws Exception {
                        if (response.isSuccess() && response.data != null) {
                            saveRecord(new AwardRecord(code));
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

}
