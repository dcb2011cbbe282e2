/*
 * Pages through membership-only content in pages of PAGE_SIZE, exposing the accumulated list, the
 * refresh outcome and the load-more outcome as LiveData. refresh cancels requests in flight,
 * resets pageIndex to 1, clears loadMoreResult and fetches the first page; on success it replaces
 * the list and sets pageIndex to 2. loadMore appends the page at pageIndex and then advances it,
 * but only after a first page has arrived and while loadMoreResult is still null. Any non-null
 * loadMoreResult therefore means the end has been reached. The constructor and every VIP state
 * change start a refresh.
 */
package app.contentlist;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper.ApiException;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ContentListViewModel extends VipStateViewModel {
    /**
     * A first page shorter than this marks the end of the list at once.
     */
    public static int PAGE_SIZE = 20;

    // Non-null while the corresponding request is in flight
    public Disposable refreshDisposable;
    /**
     * Like refreshDisposable, cleared by doFinally, so a non-null, undisposed value is the "in
     * flight" test used by loadMore.
     */
    public Disposable loadMoreDisposable;

    public MutableLiveData<List<ContentBean>> contents;
    public MutableLiveData<Result<Integer>> loadMoreResult;
    public MutableLiveData<Result<Integer>> refreshResult;

    /**
     * The next page to request; 1 means no first page has been loaded since the last refresh.
     */
    public int pageIndex = 1;

    public ContentListViewModel() {
        super();
        this.contents = new MutableLiveData<>();
        this.loadMoreResult = new MutableLiveData<>();
        this.refreshResult = new MutableLiveData<>();
        refresh();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        refresh();
    }

    public synchronized void loadMore() {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            KLog.v("is freshing");
            return;
        }

        if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
            KLog.v("is loading next");
            return;
        }

        // Still 1 means the refresh has not delivered a first page, so there is no list to append
        // to.
        if (pageIndex == 1) {
            return;
        }

        // A result is already set, so the end was reached; the error is set again so observers
        // hear it once more. Only refresh clears it.
        if (loadMoreResult.getValue() != null) {
            loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
            return;
        }

        // doFinally clears the field on completion, error or dispose, which lets the in-flight
        // guard pass on the next call.
        loadMoreDisposable = ApiClient.getInstance(1).fetchPagedContent("membershipOnly", false, 0 , pageIndex, PAGE_SIZE)
                .doFinally(() -> loadMoreDisposable = null)
                .subscribe(new Consumer<Response<Page<ContentBean>>>() {
                    @Override
                    public void accept(Response<Page<ContentBean>> response) {
                        // A failed, missing or empty page ends paging.
                        if (!response.isSuccess() || response.data == null || response.data.isEmpty()) {
                            loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                            return;
                        }
                        List<ContentBean> alreadyHadThing = contents.getValue();
                        if (alreadyHadThing != null) {
                            // The page number advances only after a page arrives: after refresh
                            // pageIndex is 2, this request fetched page 2, and it becomes 3. The
                            // new items are appended to the same list object, which is set again
                            // to notify observers.
                            incrementPage();
                            alreadyHadThing.addAll(response.data.data);
                            contents.setValue(alreadyHadThing);
                        } else {
                            loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                        }
                    }
                }, new Consumer<>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                    }
                });

    }

    public void refresh() {
        refresh(false);
    }

    /**
     * With delay true the request starts after 2 seconds, otherwise at once.
     */
    public synchronized void refresh(boolean delay) {
        // Pending requests are disposed so their late results cannot overwrite the state reset
        // below.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();
        }
        pageIndex = 1;
        // Clearing the end marker lets loadMore run again once the first page arrives.
        loadMoreResult.setValue(null);
        refreshDisposable = ApiClient
                .getInstance(1)
                .fetchPagedContent("membershipOnly", false, 0, pageIndex, PAGE_SIZE)
                .delaySubscription(delay ? 2 : 0, TimeUnit.SECONDS)
                .doFinally(() -> refreshDisposable = null)
                .subscribe(new Consumer<Response<Page<ContentBean>>>() {
                    @Override
                    public void accept(Response<Page<ContentBean>> response) {
                        // The outcome is reported before the data is checked, so a successful but
                        // empty response reports success and also marks the end.
                        if (response.isSuccess()) {
                            refreshResult.setValue(new Result.Success<>(0));
                        } else {
                            refreshResult.setValue(new Result.Error(R.string.refresh_failed));
                        }
                        if (!response.isSuccess() || response.data == null || response.data.isEmpty()) {
                            loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                            return;
                        }
                        if (response.data != null) {
                            // For example, 12 items with PAGE_SIZE 20 set the list, set pageIndex
                            // to 2 and mark the end at once, so loadMore does not run.
                            pageIndex = 2;
                            contents.setValue(response.data.data);
                            if (response.data.data.size() < PAGE_SIZE) {
                                loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                            }
                        } else {
                            loadMoreResult.setValue(new Result.Error(R.string.no_more_contents));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A retryable ApiException yields try_again; any other error yields
                        // refresh_failed. The list keeps its previous value.
                        if (e instanceof ApiException) {
                            if (((ApiException)e).isRetryable()) {
                                refreshResult.setValue(new Result.Error(R.string.try_again));
                                return;
                            }
                        }
                        refreshResult.setValue(new Result.Error(R.string.refresh_failed));
                    }
                });
    }

    public MutableLiveData<Result<Integer>> getRefreshResult() {
        return refreshResult;
    }

    public MutableLiveData<Result<Integer>> getLoadMoreResult() {
        return loadMoreResult;
    }

    public MutableLiveData<List<ContentBean>> getContents() {
        return contents;
    }

    /**
     * False when the list is null or empty.
     */
    public boolean hasContents() {
        return Optional.ofNullable(contents.getValue()).map(activities -> !activities.isEmpty()).orElse(Boolean.FALSE);
    }

    /**
     * Synchronized on the same monitor as loadMore and refresh.
     */
    public synchronized void incrementPage() {
        pageIndex++;
    }
}
