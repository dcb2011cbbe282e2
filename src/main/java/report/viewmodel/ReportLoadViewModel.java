/*
 * Loads the user's report from ApiClient as soon as the ViewModel is created and publishes it
 * through the report LiveData. A null value stands for no profile, a failed response, an empty
 * report or an error. When a non-empty report arrives, cacheReport records its id in the local
 * reportRecordDao on the io scheduler, inserting only if no row with that id exists. The boolean
 * outcome of that insert is then passed to setLoading on the main thread. The single disposable
 * field holds the in-flight fetch, so a new load or onCleared can dispose it first.
 */
package report.viewmodel;

import app.network.ApiClient;
import app.state.UserSession;
import app.util.SingleEventLiveData;

import cn.seltador.ease.domain.model.Report;
import cn.seltador.ease.domain.model.ReportResp;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.ReportRecord;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class ReportLoadViewModel extends ViewModel {

    public MutableLiveData<Report> report = new MutableLiveData<>();

    /**
     * Declared as SingleEventLiveData; in this class it is written only by setLoading, which
     * cacheReport calls.
     */
    public MutableLiveData<Boolean> loading = new SingleEventLiveData<>();

    /**
     * Subscription of the current fetch; loadReport and onCleared dispose it while it is still
     * active, so a superseded fetch no longer updates report.
     */
    public Disposable disposable;

    /**
     * Starting the fetch here fills the report LiveData without any call from the view.
     */
    public ReportLoadViewModel() {
        loadReport();
    }

    /**
     * Runs inside Single.create on the io scheduler; emits true when a new row was inserted and
     * false when the id already had a record.
     */
    private void saveRecord(Report report, SingleEmitter<Boolean> emitter) throws Exception {
        boolean success = insertRecord(new ReportRecord(report.id));
        emitter.onSuccess(success);
    }

    private void setLoading(Boolean isLoading) throws Exception {
        loading.setValue(isLoading);
    }

    /**
     * Check-then-insert by id: a duplicate id is never inserted, and the return value says whether
     * this call added the row. It queries the database directly, which is why cacheReport runs it
     * on the io scheduler.
     */
    public boolean insertRecord(ReportRecord report) {
        boolean success;

        // check
        ReportRecord record = AppDatabase.getInstance().reportRecordDao()
                .findById(report.id);
        if (record == null) {
            // insert
            AppDatabase.getInstance().reportRecordDao()
                    .insertAll(report);
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public void cacheReport(Report report) {
        // Database work runs on Schedulers.io and the result comes back to the main thread,
        // because setLoading calls setValue, which LiveData only allows on the main thread; a
        // failing insert is dropped by the empty error consumer.
        Single.<Boolean>create(emitter -> saveRecord(report, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(isLoading -> {
                    setLoading(isLoading);
                }, Functions.emptyConsumer());
    }

    /**
     * 加载报告
     */
    public synchronized void loadReport() {
        // Cancel any earlier fetch first so that its late response cannot overwrite the result of
        // this one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // if user has no profile, just show empty
        if (!UserSession.getInstance().hasProfile()) {
            report.setValue(null);
            return;
        }

        disposable = ApiClient.getInstance(1)
                .fetchReport()
                .subscribe(new Consumer<Response<ReportResp>>() {
                    @Override
                    public void accept(Response<ReportResp> resp) throws Exception {
                        // Null is published for an unsuccessful response, missing data, or a null
                        // or empty report, so observers only need to check for null.
                        if (resp.isSuccess() && resp.data != null) {
                            // 评估报告不可为 null
                            if (resp.data.report != null && !resp.data.report.isEmpty()) {
                                report.setValue(resp.data.report);
                                // Only a non-empty report is cached, and only after it has been
                                // published.
                                cacheReport(resp.data.report);
                            } else {
                                report.setValue(null);
                            }
                        } else {
                            report.setValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error also clears the report rather than keeping a stale value.
                        report.setValue(null);
                    }
                });
    }

    public MutableLiveData<Report> getReport() {
        return report;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    @Override
    protected void onCleared() {
        // Dispose the pending fetch when the ViewModel is destroyed so its callback no longer
        // touches report.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onCleared();
    }

}
