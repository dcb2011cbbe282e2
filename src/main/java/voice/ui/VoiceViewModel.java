/*
 * Loads a paged voice feed in pages of 20 and publishes it either as VoiceContent items or wrapped
 * as ContentBean items, depending on a restriction flag; failures are posted to errors. refresh
 * restarts from page 1 and replaces the list, while loadMore appends the next page. loadMore runs
 * only after a refresh has returned items and while no error is held. Each call picks one of two
 * endpoints from the base-feature permission and the presence of an Android id, and the
 * constructor starts the first refresh.
 */
package voice.ui;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.state.RestrictManager;
import app.util.DeviceInfo;

import java.util.stream.Collectors;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class VoiceViewModel extends ViewModel {

    public MutableLiveData<List<VoiceContent>> voiceContents = new MutableLiveData<>();
    public MutableLiveData<List<ContentBean>> contentBeans = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> errors = new MutableLiveData<>();
    /**
     * A job counts as running while it is non-null and isDisposed() returns false.
     */
    public Disposable refreshJob, loadMoreJob;
    /**
     * Next page to request; it stays at 1 until a refresh returns items, which is what unlocks
     * loadMore.
     */
    public int page = 1;

    public VoiceViewModel() {
        super();
        refresh();
    }

    public synchronized void loadMore() {
        if (refreshJob != null && !refreshJob.isDisposed())
            return;
        if (loadMoreJob != null && !loadMoreJob.isDisposed())
            return;
        // A page of 1 means no non-empty refresh has finished, so there is nothing to append to
        // yet.
        if (page == 1) return;

        // Any held error blocks paging and is posted again as a fresh error; only refresh clears
        // it back to null.
        if (errors.getValue() != null) {
            errors.setValue(new Result.Error(R.string.err_service_unknown));
            return;
        }

        loadMoreJob = (RestrictManager.getInstance().canUseBaseFeature() && DeviceInfo.hasAndroidId(App.getInstance())
                ? ApiClient.getInstance(1).fetchVoicePage(page, 20) :
                ApiClient.getInstance(1).fetchRelatedVoicePage(page, 20))
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs on success, error and dispose, so the running-job guards
                        // reopen in each case.
                        loadMoreJob = null;
                    }
                })
                .subscribe(new Consumer<Response<Page<VoiceContent>>>() {
                    @Override
                    public void accept(Response<Page<VoiceContent>> voicePageResponse) throws Exception {
                        // An empty or failed page posts an error without advancing page, so later
                        // loadMore calls stop at the error check until a refresh.
                        if (!voicePageResponse.isSuccess() || voicePageResponse.data == null || voicePageResponse.data.isEmpty()) {
                            errors.setValue(new Result.Error(R.string.err_service_unknown));
                            return;
                        }

                        // Worked example: a refresh returned items so page is 2; this call fetched
                        // page 2 and now sets page 3.
                        incrementPage();

                        List<VoiceContent> contents;
                        if (RestrictManager.getInstance().isContentBeanMode()) {
                            List<ContentBean> contentBeanList = contentBeans.getValue();
                            if (contentBeanList != null) {
                                // Appends to the list instance already held and posts it again. If
                                // no list is held for the current mode, control falls through to
                                // the error below.
                                contentBeanList.addAll(voicePageResponse.data.getSafeData().stream().map(ContentBean::new).collect(Collectors.toList()));
                                contentBeans.setValue(contentBeanList);
                                return;
                            }
                        } else {
                            contents = voiceContents.getValue();
                            if (contents != null) {
                                contents.addAll(voicePageResponse.data.getSafeData());
                                voiceContents.setValue(contents);
                                return;
                            }
                        }
                        errors.setValue(new Result.Error(R.string.err_service_unknown));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        errors.setValue(new Result.Error(R.string.err_service_unknown));
                    }
                });
    }

    public synchronized void refresh() {
        if (refreshJob != null && !refreshJob.isDisposed())//do nothing while refreshing.
            return;
        if (loadMoreJob != null && !loadMoreJob.isDisposed())//cancel job while loadmore, when refresh called
            loadMoreJob.dispose();

        // Clearing errors here is what lets loadMore run again after a failure.
        errors.setValue(null);
        page = 1;

        // page is read right after being reset, so this request is always for page 1.
        refreshJob = (RestrictManager.getInstance().canUseBaseFeature() && DeviceInfo.hasAndroidId(App.getInstance()) ?
                ApiClient.getInstance(1).fetchVoicePage(page, 20) :
                ApiClient.getInstance(1).fetchRelatedVoicePage(page, 20))
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        refreshJob = null;
                    }
                })
                .subscribe(new Consumer<Response<Page<VoiceContent>>>() {
                    @Override
                    public void accept(Response<Page<VoiceContent>> voicePageResponse) throws Exception {
                        // Unlike loadMore, an empty page still passes this check.
                        if (!voicePageResponse.isSuccess() || voicePageResponse.data == null || voicePageResponse.data.data == null) {
                            errors.setValue(new Result.Error(R.string.err_service_unknown));
                            return;
                        }
                        if (RestrictManager.getInstance().isContentBeanMode()) {
                            // The list is replaced even when empty, so the view clears before the
                            // error below is posted.
                            contentBeans.setValue(voicePageResponse.data.getSafeData().stream().map(ContentBean::new).collect(Collectors.toList()));
                        } else {
                            voiceContents.setValue(voicePageResponse.data.getSafeData());
                        }
                        // Only a non-empty first page advances to page 2; an empty one leaves page
                        // at 1, and loadMore stays blocked.
                        if (!voicePageResponse.data.isEmpty()) {
                            incrementPage();
                            return;
                        }
                        errors.setValue(new Result.Error(R.string.err_service_unknown));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        errors.setValue(new Result.Error(R.string.err_service_unknown));
                    }
                });
    }

    public LiveData<List<ContentBean>> getContentBeans() {
        return contentBeans;
    }

    public LiveData<List<VoiceContent>> getVoiceContents() {
        return voiceContents;
    }

    public MutableLiveData<Result<Integer>> getErrors() {
        return errors;
    }

    /**
     * Synchronized like refresh and loadMore, so page changes share one lock with their checks.
     */
    public synchronized void incrementPage() {
        page++;
    }
}
