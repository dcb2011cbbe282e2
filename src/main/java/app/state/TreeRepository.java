/*
 * Loads a Tree from the API, publishing the outcome through resultLive and the data through
 * treeLive. A batch load waits 2 seconds before subscribing, while refreshTree loads without
 * delay. Observers of resultLive learn the outcome before treeLive changes, because the status is
 * always set first.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.Tree;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;
import app.network.ErrorMapper;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

/**
 * 专注树
 */

public class TreeRepository {

    public volatile static TreeRepository instance;

    public MutableLiveData<Tree> treeLive = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> resultLive = new MutableLiveData<>();

    public static TreeRepository getInstance() {
        if (instance == null) {
            instance = new TreeRepository();
        }
        return instance;
    }

    public LiveData<Result<Integer>> getResultLive() {
        return resultLive;
    }

    public LiveData<Tree> getTreeLive() {
        return treeLive;
    }

    /**
     * A successful response with null data also sets treeLive to null, so this then returns false.
     */
    public boolean hasTree() {
        return treeLive.getValue() != null;
    }

    public void refreshTree() {
        loadTree(false);
    }

    public void loadTree(boolean batch) {
        // canUseFeatureXF0 chooses the A/B test endpoint. Both branches handle results identically.
        if (RestrictManager.getInstance().canUseFeatureXF0()) {
            ApiClient.getInstance(1).fetchMenuTagTree()
                    .delaySubscription(batch ? 2L : 0L, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Response<Tree>>() {
                        @Override
                        public void accept(Response<Tree> response) throws Exception {
                            if (response.isSuccess()) {
                                // A response that is not successful gives load_failed_menu and
                                // leaves treeLive untouched. Success posts Success(0) before the
                                // tree is set.
                                resultLive.setValue(new Result.Success<>(0));
                            } else {
                                resultLive.setValue(new Result.Error(R.string.load_failed_menu));
                            }
                            if (response.isSuccess()) {
                                Tree data = response.data;
                                treeLive.setValue(data);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Only an ApiException marked retryable maps to load_failed_retry. Any
                            // other throwable gives load_failed_menu.
                            if (throwable instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                                resultLive.setValue(new Result.Error(R.string.load_failed_retry));
                            } else {
                                resultLive.setValue(new Result.Error(R.string.load_failed_menu));
                            }
                        }
                    });
            // Returning here keeps the second endpoint from also being requested.
            return;
        }

        ApiClient.getInstance(1).fetchTree()
                .delaySubscription(batch ? 2L : 0L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Response<Tree>>() {
                    @Override
                    public void accept(Response<Tree> response) throws Exception {
                        // Same handling as the first endpoint: the status first, then the tree,
                        // and the tree only on success.
                        if (response.isSuccess()) {
                            resultLive.setValue(new Result.Success<>(0));
                        } else {
                            resultLive.setValue(new Result.Error(R.string.load_failed_menu));
                        }
                        if (response.isSuccess()) {
                            Tree data = response.data;
                            treeLive.setValue(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                            resultLive.setValue(new Result.Error(R.string.load_failed_retry));
                        } else {
                            resultLive.setValue(new Result.Error(R.string.load_failed_menu));
                        }
                    }
                });
    }
}
