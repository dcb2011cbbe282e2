/*
 * Keeps a list of articles fetched from the server in LiveData. It fetches once on construction
 * and again whenever the inherited VIP-state callback fires. Only successful responses replace the
 * list; failed responses and request errors leave the last list in place.
 */
package app.ui.article;

import androidx.lifecycle.LiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;

import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import io.reactivex.internal.functions.Functions;

// 文章列表 ViewModel，状态变化后重新拉取
public class ArticleListViewModel extends VipStateViewModel {
    public MutableLiveData<List<ArticleContent>> articles;

    public ArticleListViewModel() {
        articles = new MutableLiveData<>();
        loadArticles();
    }

    /**
     * A failed response is ignored, so observers keep the previous list instead of being sent an
     * update.
     */
    private void onArticlesLoaded(Response<List<ArticleContent>> response) throws Exception {
        if (response.isSuccess()) {
            articles.setValue(response.data);
        }
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadArticles();
    }

    public void loadArticles() {
        // The empty error consumer swallows request errors, so a failed request produces no
        // LiveData update at all.
        ApiClient.getInstance(1).fetchArticles()
                .subscribe(
                        this::onArticlesLoaded,
                        Functions.emptyConsumer()
                );
    }

    public LiveData<List<ArticleContent>> getArticles() {
        return articles;
    }

}
