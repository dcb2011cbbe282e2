/*
 * Loads one day's mood for the editor and removes its content, reporting to moodResult and
 * saveResult. Deletion uses the same routing as the clock-in screen. Users with a profile, and
 * anyone when RestrictManager's isMoodAll is false, go through the server call; others clear the
 * text of the local record. A successful delete reloads that date's month in MoodCalendar, and
 * every subscription is held in one CompositeDisposable cleared with the model.
 */
package app.mood.ui;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.Mood;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.RestrictManager;
import app.state.MoodCalendar;
import app.state.UserSession;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import java.time.LocalDate;
import java.time.YearMonth;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class MoodEditorViewModel extends ViewModel {
    public MutableLiveData<Mood> moodResult = new MutableLiveData<>();
    /**
     * Reports delete outcomes despite its name; getDeleteResult returns this same object.
     */
    public MutableLiveData<Result<Boolean>> saveResult = new SingleEventLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null or false from the local path means no record existed for the date, and that is reported
     * as mood_delete_failed.
     */
    private void onMoodDeleted(LocalDate localDate, Boolean res) throws Exception {

        if (res != null && res) {
            // Reloads only the month containing the date before observers hear of success; for
            // example, any day in March reloads March.
            MoodCalendar.getInstance().loadMonth(YearMonth.from(localDate));
            saveResult.setValue(new Result.Success<>(Boolean.TRUE));
        } else {
            saveResult.setValue(new Result.Error(new Result.ResException(R.string.mood_delete_failed)));
        }
    }


    private void onDeleteError(Throwable throwable) throws Exception {
        saveResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }

    /**
     * Uses the server's msg on failure and falls back to mood_delete_failed when it is empty.
     */
    private void onRemoteDeleteResponse(LocalDate localDate, Response<Boolean> response)
            throws Exception {
        if (response.isSuccess()) {
            MoodCalendar.getInstance().loadMonth(YearMonth.from(localDate));
            saveResult.setValue(new Result.Success<>(Boolean.TRUE));
        } else {
            if (!TextUtils.isEmpty(response.msg)) {
                saveResult.setValue(new Result.Error(new Exception(response.msg)));
            } else {
                saveResult.setValue(new Result.Error(new Result.ResException(R.string.mood_delete_failed)));
            }
        }
    }

    private void onRemoteDeleteError(Throwable throwable) throws Exception {
        saveResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
    }

    private void onMoodLoaded(Mood mood) throws Exception {
        moodResult.setValue(mood);
    }

    public void deleteMood(LocalDate localDate) {
        // Remove the mood.
        if (UserSession.getInstance().hasProfile() || !RestrictManager.getInstance().isMoodAll()) {

            // The server path calls ApiClient.clockIn with the date, and onRemoteDeleteResponse
            // reads the reply's success flag and msg.
            disposables.add(ApiClient.getInstance(1).
                    clockIn(localDate).subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            onRemoteDeleteResponse(localDate, response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onRemoteDeleteError(throwable);
                        }
                    }));

        } else {

            disposables.add(Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                    Boolean res = false;
                    // Only delete the content.
                    Mood mood = MoodCalendar.getInstance().getMood(localDate);
                    if (mood != null) {
                        mood.content = null;
                        // The record itself stays, so the day keeps its mood icon; saveMood's
                        // result is not checked.
                        MoodCalendar.getInstance().saveMood(mood);
                        res = true;
                    }

                    emitter.onSuccess(res);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                    observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean deleted) throws Exception {
                            onMoodDeleted(localDate, deleted);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onDeleteError(throwable);
                        }
                    }));
        }
    }

    /**
     * Emits only when a record exists, so for an empty day nothing is delivered and moodResult
     * keeps its previous value.
     */
    public void loadMood(LocalDate localDate) {
        disposables.add(Single.create(new SingleOnSubscribe<Mood>() {
            @Override
            public void subscribe(SingleEmitter<Mood> emitter) throws Exception {
                Mood mood = MoodCalendar.getInstance().getMood(localDate);
                if (mood != null) {
                    emitter.onSuccess(mood);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Mood>() {
                    @Override
                    public void accept(Mood mood) throws Exception {
                        onMoodLoaded(mood);
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer()));
    }

    public MutableLiveData<Result<Boolean>> getDeleteResult() {
        return saveResult;
    }

    public MutableLiveData<Mood> getMoodResult() {
        return moodResult;
    }

    @Override
    protected void onCleared() {
        // clear disposes every pending call so none sets LiveData after the model is gone, while
        // the container itself stays usable.
        disposables.clear();
        super.onCleared();
    }
}
