/*
 * Backs the mood calendar from the shared MoodCalendar store. It maps mood ids 1 to 6 to icons and
 * labels, answers icon and text lookups for each day, and asks the store to refresh or load
 * months. checkMoodExists decides whether today is clocked in: it looks locally first, then asks
 * the server for users with a profile, and publishes the answer to moodChecked. Moods are
 * refreshed on construction and whenever the VIP state changes, and any running check is disposed
 * when the model is cleared.
 */
package app.mood.ui;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.storage.dao.Mood;

import androidx.lifecycle.MutableLiveData;

import app.state.UserSession;
import app.state.MoodCalendar;
import app.core.VipStateViewModel;
import app.network.ApiClient;

import java.time.LocalDate;
import java.time.YearMonth;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MoodCalendarViewModel extends VipStateViewModel {

    public MutableLiveData<Boolean> moodChecked = new MutableLiveData<>();
    /**
     * Holds the running checkMoodExists chain; it is used both to skip overlapping checks and to
     * dispose the chain on clear.
     */
    public Disposable loadDisposable;

    public MoodCalendarViewModel() {

        refreshMoods();
    }

    /**
     * Null and ids outside 1 to 6 give 0, which callers must treat as no icon.
     */
    public static int moodToIconRes(Integer mood) {
        if (mood == null) return 0;

        switch (mood) {
            case 1:
                return R.mipmap.ic_mood_happy;
            case 2:
                return R.mipmap.ic_mood_grateful;
            case 3:
                return R.mipmap.ic_mood_calm;
            case 4:
                return R.mipmap.ic_mood_stress;
            case 5:
                return R.mipmap.ic_mood_sad;
            case 6:
                return R.mipmap.ic_mood_anxious;
            default:
                return 0;
        }
    }

    /**
     * Returns an empty string for null or unknown ids, matching the 0 from moodToIconRes.
     */
    public static String moodToLabel(Integer mood) {
        if (mood == null) return "";

        switch (mood) {
            case 1:
                return "快乐";
            case 2:
                return "感恩";
            case 3:
                return "平静";
            case 4:
                return "压力";
            case 5:
                return "悲伤";
            case 6:
                return "焦虑";
            default:
                return "";
        }
    }

    /**
     * A recorded mood shows its own icon, an empty today shows the check-in icon, and any other
     * empty day gives 0.
     */
    public int getMoodIconRes(LocalDate localDate) {

        Mood mood = MoodCalendar.getInstance().getMood(localDate);
        if (mood != null) {
            return moodToIconRes(mood.type);
        }
        LocalDate today = LocalDate.now();
        if (localDate.isEqual(today)) {
            return R.mipmap.ic_mood_check_in;
        }
        return 0;
    }

    /**
     * Returns null both when no mood is recorded and when the record has no text.
     */
    public String getMoodContent(LocalDate localDate) {

        Mood mood = MoodCalendar.getInstance().getMood(localDate);
        return mood != null ? mood.content : null;
    }

    public void refreshMoods() {
        MoodCalendar.getInstance().refreshMoods();
    }

    public void loadMonth(YearMonth yearMonth) {
        MoodCalendar.getInstance().loadMonth(yearMonth);
    }

    public MutableLiveData<Boolean> getMoodChecked() {
        return moodChecked;
    }

    public LiveData<HashMap<LocalDate, Integer>> getMoodsLiveData() {

        return MoodCalendar.getInstance().getMoods();
    }

    /**
     * Reports false until a check has published a value.
     */
    public boolean isMoodChecked() {
        return moodChecked.getValue() != null ? moodChecked.getValue() : false;
    }

    /**
     * Runs the parent's handling first, then refreshes the store so the calendar reloads.
     */
    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        refreshMoods();
    }

    /**
     * todayClockIn is the caller's own answer, used whenever the server reply is unsuccessful,
     * carries no data, or the chain errors.
     */
    public void checkMoodExists(final boolean todayClockIn) {
        // Skip while a previous check is still running.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            return;
        }

        loadDisposable =
                Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        // Whether today's mood exists locally.
                        emitter.onSuccess(
                                MoodCalendar.getInstance()
                                        .getMood(LocalDate.now()) != null);
                    }
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMapObservable(exist -> {
                            // If today's mood exists locally,
                            // no need to query its status from the server.
                            if (exist) {
                                // A made-up success response lets the local answer pass through
                                // the same map step as a server reply.
                                Response<Boolean> res = new Response<Boolean>();
                                res.data = exist;
                                res.code = 200;
                                return Observable.just(res);
                            }
                            if (UserSession.getInstance().hasProfile()) {
                                // Query from the server.
                                return ApiClient.getInstance(1).fetchBooleanFlag();
                            } else {
                                // Not logged in, return false.
                                Response<Boolean> res = new Response<Boolean>();
                                res.data = false;
                                res.code = 200;
                                return Observable.just(res);
                            }
                        }).
                        observeOn(io.reactivex.schedulers.Schedulers.io()).
                        map(res -> {
                            // An unsuccessful reply, or one with null data, falls back to
                            // todayClockIn instead of reading data.
                            if (res.isSuccess() && res.data != null) {
                                return (Boolean) res.data;
                            }
                            // Query failed, use result on client side.
                            return todayClockIn;
                        }).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean checked) throws Exception {
                                moodChecked.setValue(checked);
                            }
                        }, new Consumer<Throwable>() {
                            // On error, fall back to the result on client side.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                moodChecked.setValue(todayClockIn);
                            }
                        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Stops a pending check so it cannot set moodChecked after the model is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

}
