/*
 * Loads the content list for one tag (the Tally held in tally) and exposes it through LiveData for
 * a screen to observe. A tag must be bound through setTally before anything is fetched. The
 * constructor and VIP state changes both call refresh, which only clears status while no tag is
 * set. fetchContents keeps at most one request in flight through disposable and reports the
 * outcome on actionResult, the list on contents and a status on status. It sets loadState to 2
 * once a non-empty list arrives.
 */
package app.ui.content2;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.disposables.Disposable;

public class TallyContentViewModel extends VipStateViewModel {
    /**
     * Upper bound on items published to contents, so a response of 35 items is cut to its first
     * 20; being a mutable static, changing it affects every instance.
     */
    public static int PAGE_SIZE = 20;

    public MutableLiveData<List<ContentBean>> contents;
    public MutableLiveData<Result<Integer>> status;
    public MutableLiveData<Result<Integer>> actionResult;
    public MutableLiveData<Tally> tally;

    public Disposable disposable;
    /**
     * Set to 2 after a non-empty list arrives; nothing in this class resets it.
     */
    public int loadState;

    public TallyContentViewModel() {
        contents = new MutableLiveData<>();
        status = new MutableLiveData<>();
        actionResult = new MutableLiveData<>();
        tally = new MutableLiveData<>();

        // With tally still null here, this call only resets status; the real first load happens
        // when setTally supplies a tag.
        refresh();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        refresh();
    }

    public void refresh() {
        fetchContents(false);
    }

    public synchronized void fetchContents(boolean withDelay) {
        // Cleared first so observers see a reset even when the early return below skips the
        // request.
        status.setValue(null);
        final Tally tallyValue = tally.getValue();
        if(tallyValue == null) {
            return;
        }

        // Cancels the earlier request so a slow old response cannot overwrite the result of this
        // one.
        if (disposable != null) {
            disposable.dispose();
        }
        // withDelay true postpones subscribing by two seconds; doFinally clears the handle once
        // the request ends or is disposed, so the null check above stays accurate.
        disposable = ApiClient.getInstance(1)
                .fetchContentsByTag(tallyValue.id)
                .delaySubscription(withDelay ? 2 : 0, TimeUnit.SECONDS)
                .doFinally(() -> disposable = null)
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        actionResult.setValue(new Result.Success<>(0));
                    }
                    else {
                        actionResult.setValue(new Result.Error(R.string.loading_content_failed));
                    }

                    // Only a successful, non-empty payload reaches contents; a failed or empty
                    // response leaves the previous list in place.
                    if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                        loadState = 2;
                        // 只加载指定数量的文章，目前设置为20
                        List<ContentBean> subList = response.data.stream().limit(PAGE_SIZE).collect(Collectors.toList());
                        contents.setValue(subList);
                        status.setValue(new Result.Error(R.string.empty_content));
                    }
                    else {
                        status.setValue(new Result.Error(R.string.empty_content));
                    }
                }, throwable -> {
                    // Retryable API errors get a distinct retry message, and every other throwable
                    // falls back to the generic failure text.
                    if (throwable instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                        actionResult.setValue(new Result.Error(R.string.loading_content_retry));
                    }
                    else {
                        actionResult.setValue(new Result.Error(R.string.loading_content_failed));
                    }
                });
    }

    public MutableLiveData<Result<Integer>> getActionResult() {
        return actionResult;
    }

    public MutableLiveData<Result<Integer>> getStatus() {
        return status;
    }

    public MutableLiveData<List<ContentBean>> getContents() {
        return contents;
    }

    public MutableLiveData<Tally> getTally() {
        return tally;
    }

    public boolean hasContents() {
        // False when contents has never been set or holds an empty list.
        return Optional.ofNullable(contents.getValue()).map(contentBeans -> !contentBeans.isEmpty()).orElse(false);
    }

    public void setTally(Tally tally) {
        // Only a call made while no tag is set takes effect, so after the first non-null tag the
        // view model stays bound to it.
        if(this.tally.getValue() == null) {
            this.tally.setValue(tally);
            refresh();
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposing stops the pending request so its callbacks do not post to LiveData after the
        // view model is cleared.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
