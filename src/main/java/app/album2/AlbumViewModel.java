/*
 * Keeps a paged album list for the UI: refresh() fetches page 1 in pages of 20 and replaces the
 * list, and loadMore() fetches the page held in page and appends it. The two disposable fields
 * mark which request is in flight and are nulled by doFinally, so loadMore() yields to any running
 * request while refresh() cancels both and starts over. A non-null error value stops further
 * loadMore() calls until refresh() clears it, and a change of VIP state restarts from page 1.
 */
package app.album2;

import androidx.lifecycle.LiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class AlbumViewModel extends VipStateViewModel {
    public MutableLiveData<List<AlbumContent>> albums = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> error = new MutableLiveData<>();
    public Disposable refreshDisposable;
    public Disposable loadMoreDisposable;
    /**
     * Next page to request. It stays 1 until a refresh returns a non-empty page, then advances
     * once per non-empty page: refresh leaves 2, the first loadMore fetches page 2 and leaves 3.
     */
    public int page = 1;

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        refresh();
    }

    public synchronized void loadMore() {
        // Skips while a load-more or refresh request is still running. Each handle is cleared by
        // the callback registered before subscribe(...).
        if (null != loadMoreDisposable && !loadMoreDisposable.isDisposed()) {
            return;
        }

        if (null != refreshDisposable && !refreshDisposable.isDisposed()) {
            return;
        }

        if (page == 1) {
            // 第一页需要先成功刷新了，才能加载下一页
            return;
        }

        // Once an error is held no request is made; the error is set again so observers are
        // notified once more.
        if (null != error.getValue()) {
            error.setValue(new Result.Error(R.string.favor_album_load_failed));
            return;
        }

        loadMoreDisposable = ApiClient.getInstance(1).fetchAlbumPage(page, 20)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadMoreDisposable = null;
                    }
                })
                .subscribe(new Consumer<Response<Page<AlbumContent>>>() {
                    @Override
                    public void accept(Response<Page<AlbumContent>> res) throws Exception {
                        // Only a successful non-empty page advances the counter; an empty page, a
                        // failed response or no held list falls through to the error below, which
                        // then blocks further loadMore calls.
                        if (res.isSuccess() && null != res.data && !res.data.isEmpty()) {
                            nextPage();
                            List<AlbumContent> data = albums.getValue();
                            if (null != data) {
                                // Results are appended to the held list in place, then passed back
                                // to setValue(...).
                                data.addAll(res.data.data);
                                albums.setValue(data);
                                return;
                            }
                        }
                        error.setValue(new Result.Error(R.string.favor_album_load_failed));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        error.setValue(new Result.Error(R.string.favor_album_load_failed));
                    }
                });
    }

    public synchronized void refresh() {
        // Without a profile the list is emptied and no request is sent.
        if (!UserSession.getInstance().hasProfile()) {
            albums.setValue(new ArrayList<>());
            return;
        }
        // Cancelling both requests first keeps a stale load-more page from being appended to the
        // new first page; disposing also runs each doFinally, which nulls its field.
        if (null != loadMoreDisposable && !loadMoreDisposable.isDisposed()) {
            loadMoreDisposable.dispose();
        }

        if (null != refreshDisposable && !refreshDisposable.isDisposed()) {
            refreshDisposable.dispose();
        }

        // reset params
        page = 1;
        // Clearing error here is what lets loadMore run again after a failure.
        error.setValue(null);

        refreshDisposable = ApiClient.getInstance(1).fetchAlbumPage(page, 20)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        refreshDisposable = null;
                    }
                })
                .subscribe(new Consumer<Response<Page<AlbumContent>>>() {
                    @Override
                    public void accept(Response<Page<AlbumContent>> res) throws Exception {
                        if (res.isSuccess() && null != res.data) {
                            // The list is replaced even when the page is empty, so observers see
                            // an empty list and also get the error set below.
                            albums.setValue(res.data.data);
                            if (!res.data.isEmpty()) {
                                nextPage();
                                return;
                            }
                        }
                        error.setValue(new Result.Error(R.string.favor_album_load_failed));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public LiveData<List<AlbumContent>> getAlbums() {
        return albums;
    }

    public MutableLiveData<Result<Integer>> getError() {
        return error;
    }

    public synchronized void nextPage() {
        page += 1;
    }
}
