/*
 * Keeps the latest dashboard fetched from the server in LiveData and refreshes it on demand,
 * cancelling any refresh still running.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DashboardStore {

    public static volatile DashboardStore instance;

    public MutableLiveData<Dashboard> dashboardLiveData = new MutableLiveData<>();

    /**
     * The running request, kept so a new refresh can cancel it.
     */
    public Disposable refreshTask;

    public static DashboardStore getInstance() {
        if (instance == null) {
            instance = new DashboardStore();
        }
        return instance;
    }

    public LiveData<Dashboard> getDashboard() {
        return dashboardLiveData;
    }

    /**
     * Disposes the running refresh first, so only the newest call can publish. Without a profile,
     * it publishes null through postValue, which works from any thread. afresh delays the request
     * by one second. Unsuccessful responses and errors keep the previous dashboard.
     */
    public void refreshDashboard(boolean afresh) {
        if (refreshTask != null && !refreshTask.isDisposed()) {
            refreshTask.dispose();
        }
        if (!UserSession.getInstance().hasProfile()) {
            dashboardLiveData.postValue(null);
            return;
        }
        refreshTask = ApiClient.getInstance(1).fetchDashboard()
                .delaySubscription(afresh ? 1 : 0, TimeUnit.SECONDS)
                .subscribe(new Consumer<Response<Dashboard>>() {
                    @Override
                    public void accept(Response<Dashboard> response) throws Exception {
                        if (response.isSuccess()) {
                            dashboardLiveData.setValue(response.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
