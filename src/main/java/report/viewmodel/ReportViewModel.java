/*
 * Fetches the user's report together with its recommended media, and shows a loading flag while
 * the request runs. The report is fetched at construction and again whenever onVipStateChanged
 * fires. Every load goes through cancelRequest, which disposes the previous subscription and
 * clears loading, so the previous request's callbacks stop updating report, recommendedMedias and
 * loading. A non-empty report is also recorded by id in the local reportRecordDao on the io
 * scheduler, and the result of that insert is ignored.
 */
package report.viewmodel;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Report;
import cn.seltador.ease.domain.model.ReportResp;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.ReportRecord;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.List;

public class ReportViewModel extends VipStateViewModel {

    public MutableLiveData<Report> report = new MutableLiveData<>();

    public MutableLiveData<List<ContentBean>> recommendedMedias = new MutableLiveData<>();

    /**
     * True from the start of a fetch until its success or error callback runs, or until
     * cancelRequest sets it to false.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public Disposable disposable;

    public ReportViewModel() {
        loadReport();
    }

    /**
     * Reloads after the parent has handled the change; loadReport cancels any fetch that is still
     * running.
     */
    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadReport();
    }

    /**
     * Runs inside Single.create on the io scheduler and emits whether insertRecord added a new
     * row.
     */
    private void saveRecord(Report report, SingleEmitter<Boolean> emitter) throws Exception {
        boolean success = insertRecord(new ReportRecord(report.id));
        emitter.onSuccess(success);
    }

    /**
     * Check-then-insert by id: an existing id is left alone and yields false, while a new id is
     * inserted and yields true. It touches the database directly, so cacheReport calls it off the
     * main thread.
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

    /**
     * Disposing the subscription stops both callbacks from running, so loading is reset here;
     * otherwise it would stay true after a cancelled request.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // hide loading view
        loading.setValue(false);
    }

    /**
     * 加载报告
     */
    public synchronized void loadReport() {
        // Cancel first so that a slower earlier response cannot overwrite this one, and so that
        // loading starts from false.
        cancelRequest();

        // if user has no profile, just show empty
        if (!UserSession.getInstance().hasProfile()) {
            // Returning here happens before loading is set to true, so with no profile loading
            // stays false.
            report.setValue(null);
            return;
        }
        // showLoading
        loading.setValue(true);

        disposable = ApiClient.getInstance(1)
                .fetchReport()
                .subscribe(new Consumer<Response<ReportResp>>() {
                    @Override
                    public void accept(Response<ReportResp> resp) throws Exception {
                        // Both callbacks clear loading first, whatever the response turns out to
                        // be.
                        loading.setValue(false);
                        if (resp.isSuccess() && resp.data != null) {
                            // recommendedMedias is published whenever data is present, even when
                            // the report itself is null or empty.
                            recommendedMedias.setValue(resp.data.recommendedMedias);
                            // 评估报告不可为 null
                            if (resp.data.report != null && !resp.data.report.isEmpty()) {
                                report.setValue(resp.data.report);
                                cacheReport(resp.data.report);
                            } else {
                                report.setValue(null);
                            }
                        } else {
                            // A failed response clears both the report and the recommendations.
                            report.setValue(null);
                            recommendedMedias.setValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading.setValue(false);
                        report.setValue(null);
                        recommendedMedias.setValue(null);
                    }
                });
    }

    public MutableLiveData<List<ContentBean>> getRecommendedMedias() {
        return recommendedMedias;
    }

    public MutableLiveData<Report> getReport() {
        return report;
    }

    public void cacheReport(Report report) {
        // Uses the same off-main-thread insert as saveRecord, but both the result and any error
        // are dropped by empty consumers.
        Single.<Boolean>create(emitter -> saveRecord(report, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

}
