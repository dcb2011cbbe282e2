/*
 * Fetches the current activity from the API as soon as the view model is built and exposes it as
 * LiveData. A successful response with a non-empty activity replaces the value, while a failed
 * response, null data or an error sets it to null.
 */
package app.ui.symptom;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;
import app.util.SingleEventLiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ActivityViewModel extends ViewModel {
    public MutableLiveData<Activity> activity = new MutableLiveData<>();
    public MutableLiveData<Result<Boolean>> activityResult = new SingleEventLiveData<>();
    public boolean loaded;

    public ActivityViewModel() {
        loadActivity();
    }

    public LiveData<Activity> getActivity() {
        return activity;
    }

    public void loadActivity() {
        ApiClient.getInstance(1).fetchCurrentActivity()
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null) {
                        // An empty activity leaves the current value untouched
                        if (!response.data.isEmpty()) {
                            this.activity.setValue(response.data);
                        }
                        // Returning here keeps the null assignment below for failed responses and
                        // null data only.
                        return;
                    }
                    this.activity.setValue(null);
                }, t -> this.activity.setValue(null));
    }
}
