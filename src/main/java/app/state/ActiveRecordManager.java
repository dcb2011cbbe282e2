/*
 * Keeps a cached count and latest entry of the daily activity records stored in the app database,
 * and answers threshold checks against them. The constructor subscribes to two DAO LiveData
 * streams, the record count and the latest record, and copies each emission into recordSize and
 * lastRecord. Threshold checks read those cached values instead of querying the database.
 * checkTodayRecordAsync looks up today's record on an io thread and inserts one when it is absent.
 * The hasEnoughRecords variants differ only in the threshold they pass to checkRecordThreshold,
 * and some choose it from RestrictManager flags.
 */
package app.state;

import cn.seltador.ease.storage.dao.ActiveRecord;
import cn.seltador.ease.storage.dao.AppDatabase;

import androidx.lifecycle.MutableLiveData;

import java.time.LocalDate;
import java.util.Optional;

import com.socks.library.KLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class ActiveRecordManager {

    public static ActiveRecordManager getInstance() {
        if (instance == null) {
            instance = new ActiveRecordManager();
        }
        return instance;
    }

    public static volatile ActiveRecordManager instance;

    public MutableLiveData<Long> recordSize;
    public MutableLiveData<ActiveRecord> lastRecord;

    public ActiveRecordManager() {
        recordSize = new MutableLiveData<>();
        lastRecord = new MutableLiveData<>();
        // LiveData.observeForever must be called on the main thread, so the first getInstance call
        // has to happen there. No observer is removed in this class, so both cached values keep
        // updating while the instance exists.
        AppDatabase.getInstance().activeRecordDao().getSize()
                .observeForever(this::onSizeChanged);
        AppDatabase.getInstance().activeRecordDao().findLiveByDate()
                .observeForever(this::onRecordChanged);
    }

    private void onSizeChanged(Long size) {
        recordSize.setValue(size);
    }

    private void onRecordChanged(ActiveRecord record) {
        lastRecord.setValue(record);
    }

    /**
     * Emits true when today has no record yet; insertTodayRecord receives this boolean.
     */
    private void checkTodayRecord(SingleEmitter emitter) throws Exception {
        ActiveRecord record = findByDate2(LocalDate.now());
        emitter.onSuccess(record == null);
    }

    private void insertTodayRecord(Boolean absent) throws Exception {
        if (absent) {
            insertIfAbsent(new ActiveRecord(LocalDate.now()));
        }
    }

    /**
     * Lookup by date, then insert. Returns true only when a new row was written, so a second call
     * for the same date returns false and changes nothing.
     */
    public boolean insertIfAbsent(ActiveRecord record) {
        ActiveRecord input = AppDatabase.getInstance().activeRecordDao().findByDate(record.date);
        if (input == null) {
            AppDatabase.getInstance().activeRecordDao().insertAll(record);
            return true;
        }
        return false;
    }

    public ActiveRecord findByDate2(LocalDate localDate) {
        return AppDatabase.getInstance().activeRecordDao().findByDate(localDate);
    }

    /**
     * Returns 0 until the DAO's first count emission has reached recordSize.
     */
    public long getRecordSize() {
        return Optional.ofNullable(recordSize.getValue()).orElse(0L);
    }

    public MutableLiveData<Long> getRecordSizeLiveData() {
        return recordSize;
    }

    /**
     * Passes when the count exceeds the threshold, or equals it and the latest record is dated
     * before today. With threshold 2: size 3 gives true; size 2 with a record dated yesterday
     * gives true; size 2 with a record dated today gives false. A null size or null last record
     * gives false.
     */
    public boolean checkRecordThreshold(int threshold) {
        // The fallbacks to 0 and today apply only to this log line, not to the decision below.
        KLog.d("active record: size=" + Optional.ofNullable(recordSize.getValue()).orElse(0L) + " last date=" + Optional.ofNullable(lastRecord.getValue()).map(it -> it.date).orElse(LocalDate.now()));
        if (recordSize.getValue() != null && recordSize.getValue() > threshold) {
            return true;
        }
        return recordSize.getValue() != null && recordSize.getValue() == threshold && lastRecord.getValue() != null && LocalDate.now().isAfter(lastRecord.getValue().date);
    }

    public void checkTodayRecordAsync() {
        // Both the lookup and the insert run on io threads because the DAO calls block. The error
        // consumer is empty, so a failure ends the chain with no action.
        Single.<Boolean>create(this::checkTodayRecord)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        this::insertTodayRecord,
                        it -> {
                        });
    }

    public boolean hasEnoughRecords() {
        return checkRecordThreshold(2);
    }

    public boolean hasEnoughRecordsForMode() {
        // Example: when isRandomEarly is true, a single record dated before today is already
        // enough.
        return checkRecordThreshold(RestrictManager.getInstance().isRandomEarly() ? 1 : 2);
    }

    public boolean hasEnoughRecordsForPlan() {
        return checkRecordThreshold(RestrictManager.getInstance().isStoryFirstEarly() ? 2 : 3);
    }

    public boolean hasEnoughRecordsLegacy() {
        return hasEnoughRecordsForPlan();
    }

    public boolean hasEnoughRecordsStrict() {
        return checkRecordThreshold(2);
    }

    public boolean hasEnoughRecordsForTone() {
        return checkRecordThreshold(RestrictManager.getInstance().isNewIconEarly() ? 1 : 2);
    }
}
