/*
 * Holds one article, its body split into text and media pieces, and a map of loaded media keyed by
 * target id, each exposed as LiveData. loadArticle fetches by id, and handleArticle posts the
 * content and the split body, then passes the body to loadMediaList, which calls loadMedia for
 * each media piece. loadMedia skips target ids already in the map and otherwise fetches album data
 * for type "A" or voice data for any other type. Each fetched media item is stored in the shared
 * map, and observers are notified by setting the map again.
 */
package app.article;

import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.util.ArticleParser;

import java.util.Optional;

import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class ArticleViewModel extends ViewModel {

    public MutableLiveData<ArticleContent> articleContent;
    public MutableLiveData<HashMap<Long, ContentBean>> mediaMap;
    public MutableLiveData<List<Object>> articleBody;

    public ArticleViewModel() {
        this.mediaMap = new MutableLiveData<>();
        this.articleContent = new MutableLiveData<>();
        this.articleBody = new MutableLiveData<>();
        // The map starts empty rather than null, so loadMedia's containsKey check and its inserts
        // have a map to work on; with a null value the lookup reports "not loaded" and no result
        // would ever be stored.
        this.mediaMap.setValue(new HashMap<>());
    }

    /**
     * Runs on the io scheduler chosen in loadArticle, which is why it uses postValue rather than
     * setValue. A failed response or null data leaves every LiveData at its previous value.
     */
    private void handleArticle(Response<ArticleContent> response) throws Exception {
        if (response.isSuccess() && response.data != null) {
            ArticleContent content = response.data;
            articleContent.postValue(content);
            List<Object> body = ArticleParser.splitByMedia(content.content);
            articleBody.postValue(body);
            loadMediaList(body);
        }
    }

    /**
     * Re-fetches the held article by its id; does nothing when no article is held yet.
     */
    public void reloadArticle() {
        ArticleContent content = articleContent.getValue();
        if(content == null) return;
        loadArticle(content.id);
    }

    public MutableLiveData<ArticleContent> getArticleContent() {
        return articleContent;
    }

    public MutableLiveData<HashMap<Long, ContentBean>> getMediaMap() {
        return mediaMap;
    }

    public MutableLiveData<List<Object>> getArticleBody() {
        return articleBody;
    }

    /**
     * Fetches only while no article is held, so repeated calls for the same screen do not refetch.
     */
    public void loadArticleIfAbsent(long id) {
        ArticleContent exist = articleContent.getValue();
        if (exist == null) {
            loadArticle(id);
        }
    }

    /**
     * Only the first content is accepted; it is shown at once and then replaced by the full
     * article fetched by its id through reloadArticle.
     */
    public void setArticleContent(ArticleContent content) {
        ArticleContent exist = articleContent.getValue();
        if (exist == null) {
            articleContent.setValue(content);
            reloadArticle();
        }
    }

    /**
     * Errors are only printed, so on failure no LiveData changes.
     */
    public void loadArticle(long id) {
        ApiClient
                .getInstance(1)
                .fetchArticle(id)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::handleArticle, Throwable::printStackTrace);
    }

    public void loadMedia(ArticleContent.ArticleMedia articleMedia) {
        // A target id is fetched once per map: after a successful fetch its media item sits in the
        // map and later calls return early.
        boolean loaded = Optional.ofNullable(mediaMap.getValue()).map(map -> map.containsKey(articleMedia.targetId)).orElse(false);
        if (loaded) {
            com.socks.library.KLog.d("media has loaded before: " + articleMedia.targetId);
            return;
        }
        // Any type other than "A", including null, takes the voice branch.
        if ("A".equals(articleMedia.type)) {
            ApiClient.getInstance(1).fetchAlbumCached(articleMedia.targetId, null).subscribe(new Consumer<>() {

                // Stores the media item itself, now carrying its album data, under its target id,
                // and sets the same map object again so observers are notified.
                private void putMedia(ArticleContent.ArticleMedia articleMedia, HashMap<Long, ContentBean> map) {
                        map.put(articleMedia.targetId, articleMedia);
                        mediaMap.setValue(map);
                }

                @Override
                public void accept(Response<AlbumContent> response) throws Exception {
                    // On failure nothing is stored, so a later loadMedia call for this target id
                    // fetches again.
                    if (response.isSuccess()) {
                        articleMedia.albumContent = response.data;
                        Optional.ofNullable(mediaMap.getValue()).ifPresent(map -> putMedia(articleMedia, map));
                    }
                }
            }, new Consumer<>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                }
            });
        } else {
            ApiClient.getInstance(1).fetchVoiceAlt(articleMedia.targetId, null, null).subscribe(new Consumer<>() {

                private void putMedia(ArticleContent.ArticleMedia articleMedia, HashMap<Long, ContentBean> map) {
                    map.put(articleMedia.targetId, articleMedia);
                    mediaMap.setValue(map);
                }

                @Override
                public void accept(Response<VoiceContent> response) throws Exception {
                    // On success the media item carries its voice data before it is stored in the
                    // map, as in the album branch.
                    if (response.isSuccess()) {
                        articleMedia.voiceContent = response.data;
                        Optional.ofNullable(mediaMap.getValue()).ifPresent(map -> putMedia(articleMedia, map));
                    }
                }
            }, new Consumer<>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Body entries that are not media items, such as text pieces, are skipped.
     */
    public void loadMediaList(List<Object> articleBody) {
        for (Object obj : articleBody) {
            if (obj instanceof ArticleContent.ArticleMedia) {
                loadMedia((ArticleContent.ArticleMedia) obj);
            }
        }
    }
}
