/*
 * Keeps a map from date to mood type in LiveData. It is filled from the server for signed-in
 * users, or from the local database when there is no profile. Server loads pick a date range and
 * fetch moods on the io scheduler. Each mood is written through saveMoodForUser, so only inserted
 * or changed rows reach the map, which is then published on the main thread. Without a profile the
 * uid is 0 and, when RestrictManager allows it, all local moods for that uid are shown.
 * uploadOfflineMoods sends those uid-0 rows, deletes them on success and then reloads; an empty
 * result never replaces the current map.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Mood;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MoodCalendar {
    public static volatile MoodCalendar instance;
    public MutableLiveData<HashMap<LocalDate, Integer>> moods = new MutableLiveData<>();
    /**
     * Month returned by getLatestMonth when no mood is stored for the current uid.
     */
    public YearMonth defaultMonth = YearMonth.of(2021, 8);
    /**
     * Handle of the last chain started by refreshMoods. It is disposed before the next refresh so
     * the older result is dropped.
     */
    public Disposable loadSubscription;

    public static MoodCalendar getInstance() {
        if (instance == null) {
            instance = new MoodCalendar();
        }
        return instance;
    }

    public void refreshMoods() {
        // Cancel a refresh still in flight so its result cannot overwrite the newer one.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        // Signed-out users have nothing to fetch from the server. They see local moods only when
        // isMoodAll allows it; otherwise the map is left as it is.
        if (!UserSession.getInstance().hasProfile()) {
            if (RestrictManager.getInstance().isMoodAll()) {
                loadSubscription = loadAllMoods();
            }
            return;
        }

        // The uid is read on the calling thread before the chain moves to io, so every fetched
        // mood is saved under this one uid.
        long userId = UserSession.getInstance().getUid();
        loadSubscription = Single.create(new SingleOnSubscribe<YearMonth>() {
            @Override
            public void subscribe(SingleEmitter<YearMonth> emitter) throws Exception {
                // getLatestMonth reads the database, so it runs here inside the io-subscribed
                // source rather than on the caller's thread.
                emitLatestMonth(emitter);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapObservable(yearMonth -> {
                    // The range runs from the first day of the latest stored month up to today.
                    // For example, a latest mood on the 17th starts the range on the 1st of that
                    // month.
                    return ApiClient.getInstance(1).fetchMoods(
                            LocalDate.of(yearMonth.getYear(), yearMonth.getMonth(), 1),
                            LocalDate.now()
                    );
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    HashMap<LocalDate, Integer> map = new HashMap<>();
                    if (response.isSuccess() && response.data != null) {
                        for (Mood mood : response.data) {
                            // Only moods that were inserted or differ from the stored row go into
                            // the map. A fetch where nothing changed therefore yields an empty
                            // map, and postMoods leaves the LiveData alone.
                            if (getInstance().saveMoodForUser(mood, userId)) {
                                map.put(mood.date, mood.type);
                            }
                        }
                    }
                    return map;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hashMap -> postMoods(hashMap), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void emitLatestMonth(SingleEmitter<YearMonth> emitter) throws Exception {
        YearMonth when = getLatestMonth();
        emitter.onSuccess(when);
    }

    private void postMoods(HashMap<LocalDate, Integer> hashMap) throws Exception {
        if (hashMap.isEmpty()) {
            return;
        }

        moods.setValue(hashMap);
    }

    /**
     * Loads one calendar month for the current user. The subscription is not kept in
     * loadSubscription, so refreshMoods does not cancel it.
     */
    public void loadMonth(YearMonth yearMonth) {
        if (!UserSession.getInstance().hasProfile()) {
            if (RestrictManager.getInstance().isMoodAll()) {
                loadAllMoods();
            }
            return;
        }

        long userId = UserSession.getInstance().getUid();
        Single.create(new SingleOnSubscribe<YearMonth>() {
            @Override
            public void subscribe(SingleEmitter<YearMonth> emitter) throws Exception {
                emitter.onSuccess(yearMonth);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapObservable(month -> {
                    // The end is the first day of the following month, and plusMonths handles the
                    // year roll, so December ends on the 1st of January of the next year.
                    return ApiClient.getInstance(1).fetchMoods(
                            LocalDate.of(month.getYear(), month.getMonth(), 1),
                            LocalDate.of(month.plusMonths(1).getYear(), month.plusMonths(1).getMonth(), 1)
                    );
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    HashMap<LocalDate, Integer> map = new HashMap<>();
                    if (response.isSuccess() && response.data != null) {
                        for (Mood mood : response.data) {
                            if (getInstance().saveMoodForUser(mood, userId)) {
                                map.put(mood.date, mood.type);
                            }
                        }
                    }
                    return map;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hashMap -> postMonthMoods(hashMap), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void postMonthMoods(HashMap<LocalDate, Integer> hashMap) throws Exception {
        if (hashMap.isEmpty()) {
            return;
        }

        moods.setValue(hashMap);
    }

    /**
     * Reads every local mood for the current uid (0 when signed out) and publishes it as date to
     * type. A later row for the same date overwrites an earlier one in the map.
     */
    public Disposable loadAllMoods() {
        return Single.create(new SingleOnSubscribe<List<Mood>>() {
            @Override
            public void subscribe(SingleEmitter<List<Mood>> emitter) throws Exception {
                List<Mood> moodList = AppDatabase
                        .getInstance()
                        .moodDao()
                        .getAll(UserSession.getInstance().getUid());
                emitter.onSuccess(moodList);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(moods -> {
                    HashMap<LocalDate, Integer> map = new HashMap<>();
                    for (Mood mood : moods) {
                        map.put(mood.date, mood.type);
                    }
                    return map;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hashMap -> postAllMoods(hashMap), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void postAllMoods(HashMap<LocalDate, Integer> hashMap) throws Exception {
        if (hashMap.isEmpty()) {
            return;
        }

        moods.setValue(hashMap);
    }

    public void uploadOfflineMoods() {
        Single.create(new SingleOnSubscribe<List<Mood>>() {
            @Override
            public void subscribe(SingleEmitter<List<Mood>> emitter) throws Exception {
                // Rows under uid 0 are moods saved without a profile. Their count is logged, they
                // are sent to the server, and they are deleted only after a successful response.
                List<Mood> missed = AppDatabase
                        .getInstance()
                        .moodDao()
                        .getAll(0);
                // A null list from the DAO counts as size 0 and is sent as an empty list.
                int size = Optional.ofNullable(missed).map(List::size).orElse(0);
                SendLogWorker.sendLog("clockInStatus", "uploadOfflineSize=" + size);
                emitter.onSuccess(Optional.ofNullable(missed).orElse(new ArrayList<>()));
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMapObservable(moods -> ApiClient.getInstance(1).uploadMoods(moods))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    if (response.isSuccess()) {
                        // Rows are deleted only on success, so a failed upload keeps them for the
                        // next attempt.
                        AppDatabase.getInstance().moodDao().deleteByUserId(0);
                        return true;
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAfterUpload, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * The flag is ignored: refreshMoods runs after both successful and failed uploads. Errors are
     * swallowed before reaching this method.
     */
    private void refreshAfterUpload(Boolean aBoolean) throws Exception {
        refreshMoods();
    }

    /**
     * Saves under the current uid and overwrites m.userId. With no row for that date and uid it
     * inserts. If the stored row differs by equals it updates that row, and if they are equal it
     * returns false, so callers can tell whether anything changed.
     */
    public boolean saveMood(Mood m) {
        m.userId = UserSession.getInstance().getUid();
        Mood old = AppDatabase.getInstance().moodDao().findByDate(m.date, m.userId);
        if (old == null) {
            AppDatabase.getInstance().moodDao().insertAll(m);
            return true;
        } else if (!Objects.equals(old, m)) {
            // Copying the stored id makes update target the existing row instead of a new one.
            m.id = old.id;
            AppDatabase.getInstance().moodDao().update(m);
            return true;
        }

        return false;
    }

    /**
     * Same as saveMood but with an explicit uid. The io-thread loaders pass in the uid read when
     * their load started.
     */
    public boolean saveMoodForUser(Mood m, long userId) {
        m.userId = userId;
        Mood old = AppDatabase.getInstance().moodDao().findByDate(m.date, m.userId);
        if (old == null) {
            AppDatabase.getInstance().moodDao().insertAll(m);
            return true;
        } else if (!Objects.equals(old, m)) {
            m.id = old.id;
            AppDatabase.getInstance().moodDao().update(m);
            return true;
        }
        return false;
    }

    /**
     * Month of the latest stored mood for the current uid, or defaultMonth when none is stored.
     */
    public YearMonth getLatestMonth() {
        Mood m = AppDatabase.getInstance().moodDao().findLatest(UserSession.getInstance().getUid());
        if (m != null) {
            return YearMonth.from(m.date);
        }

        return defaultMonth;
    }

    /**
     * Looks up the current uid's mood for that date directly on the calling thread.
     */
    public Mood getMood(LocalDate today) {
        long userId = UserSession.getInstance().getUid();
        return AppDatabase.getInstance()
                .moodDao()
                .findByDate(today, userId);
    }

    public LiveData<HashMap<LocalDate, Integer>> getMoods() {
        return moods;
    }
}
