/*
 * Keeps an in-memory map from voice id to the current user's Unlock row and answers whether a
 * voice is unlocked now. The constructor watches the unlock table's row count forever, and each
 * change calls reloadUnlocks. That method loads the user's rows on an io thread, passing the
 * current time, and setUnlocks posts a fresh LongSparseArray to unlocks. unlockVoice writes
 * straight to the database, and the map is rebuilt only when the count observer fires.
 */
package app.state;

import android.util.LongSparseArray;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Unlock;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.Date;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class UnlockManager {
    public static volatile UnlockManager instance;
    public MutableLiveData<LongSparseArray<Unlock>> unlocks = new MutableLiveData<>();

    /**
     * observeForever must run on the main thread, so the first getInstance call has to happen
     * there.
     */
    public UnlockManager() {
        AppDatabase.getInstance().unlockDao().getTotalSize().observeForever(new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                onTotalChanged(aLong);
            }
        });
    }

    public static UnlockManager getInstance() {
        if (instance == null) {
            instance = new UnlockManager();
        }
        return instance;
    }

    /**
     * The emitted value is not used; the emitter only ends the Single once the map has been
     * posted.
     */
    private void loadUnlocks(SingleEmitter emitter) throws java.lang.Exception {
        setUnlocks(AppDatabase.getInstance().unlockDao().getAllByUserId(UserSession.getInstance().getUid(), new Date()));
        emitter.onSuccess(true);
    }

    private void onTotalChanged(Long aLong) {
        this.reloadUnlocks();
    }

    /**
     * Upsert per user and voice: an existing row gets the new toDate and userId, otherwise a new
     * row is inserted. The queries run on the calling thread.
     */
    public void unlockVoice(long voiceId, Date date) {
        KLog.d("unlock: " + voiceId + " to: " + date);
        long userId = UserSession.getInstance().getUid();
        Unlock unlock = AppDatabase.getInstance().unlockDao().findByVoice(userId, voiceId);
        if (unlock == null) {
            AppDatabase.getInstance().unlockDao().insertAll(new Unlock(voiceId, date, userId));
        } else {
            unlock.userId = userId;
            unlock.toDate = date;
            AppDatabase.getInstance().unlockDao().update(unlock);
        }
    }


    /**
     * Reads only the in-memory map, so it returns null until the first load has been posted, or
     * when the voice has no row.
     */
    public Date getUnlockDate(long voiceId) {
        LongSparseArray<Unlock> value = unlocks.getValue();
        if (value == null) return null;
        Unlock unlock = value.get(voiceId);
        if (unlock == null) return null;
        return unlock.toDate;
    }

    public MutableLiveData<LongSparseArray<Unlock>> getUnlocks() {
        return this.unlocks;
    }

    /**
     * True only when an unlock date exists and lies after the current instant; a date equal to now
     * counts as locked.
     */
    public boolean isUnlocked(long voiceId) {
        return Optional.ofNullable(getUnlockDate(voiceId))
                .map(unlockDate -> unlockDate.after(new Date()))
                .orElse(false);
    }

    /**
     * Errors from the load are consumed by an empty consumer, so a failed load leaves the previous
     * map in place.
     */
    public void reloadUnlocks() {
        Single.create(emitter -> loadUnlocks(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * A null list keeps the previous map. A new map is filled and published in its place.
     * On duplicate voiceIds the first item wins.
     */
    public void setUnlocks(List<Unlock> items) {
        if (items == null) {
            return;
        }
        LongSparseArray<Unlock> data = new LongSparseArray<>();
        if (data == null) {
            data = new LongSparseArray<>();
        }
        data.clear();
        for (Unlock item : items) {
            if (data.get(item.voiceId) == null) {
                data.put(item.voiceId, item);
            }
        }
        // postValue is used because this runs on the io thread from loadUnlocks.
        this.unlocks.postValue(data);
    }
}
