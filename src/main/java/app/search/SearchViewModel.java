/*
 * Holds search state as LiveData and drives its network requests. A keyword, set directly or
 * through selectType after flag-based label mapping, triggers doSearch. doSearch cancels any
 * running request, switches loading on and off, and hands the response to SearchResponseHandler,
 * which fills medias, recommendedMedias, typeNames and selectedType using knownTypes. Hot words
 * are fetched at construction, and positive feedback goes out only when a keyword and results
 * exist. Search history rows are written or cleared on a thread pool, and a VIP state change
 * reruns the current search.
 */
package app.search;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.HotWord;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.SearchTrace;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;
import app.state.RestrictManager;
import app.state.UserSession;
import app.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SearchViewModel extends VipStateViewModel {
    public androidx.lifecycle.MutableLiveData<Boolean> feedbackSelected = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<List<HotWord>> hotWords = new androidx.lifecycle.MutableLiveData();

    /**
     * Defines both which type names may appear in typeNames and their display order;
     * SearchOrderComparator compares positions in this list.
     */
    public List<String> knownTypes = new ArrayList<>();

    public androidx.lifecycle.MutableLiveData<List<ContentBean>> medias = new androidx.lifecycle.MutableLiveData();

    /**
     * The running search request, or null once it finishes or is disposed; doSearch disposes it
     * before starting another.
     */
    public Disposable searchDisposable;

    public androidx.lifecycle.MutableLiveData<String> selectedType = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<Result<Integer>> loadState = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<List<String>> typeNames = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<Boolean> loading = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<List<ContentBean>> recommendedMedias = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<String> keyword = new androidx.lifecycle.MutableLiveData();

    public androidx.lifecycle.MutableLiveData<Result<Integer>> searchState = new androidx.lifecycle.MutableLiveData();

    public SearchViewModel() {
        this.knownTypes.add("白噪音");
        this.knownTypes.add("助眠故事");
        this.knownTypes.add("助眠冥想");
        this.knownTypes.add("催眠引导");
        this.knownTypes.add("减压冥想");
        this.knownTypes.add("音乐");
        // Seeds the selection with 全部, the value SearchResponseHandler falls back to and places
        // first in typeNames.
        this.selectedType.setValue("全部");
        // keyword has no value yet at this point, so doSearch returns at once without sending a
        // request.
        search();
        loadHotWords();
    }
    private void onHotWordsLoaded(Response response) throws Exception {
        if (response.isSuccess()) {
            // A successful response is still dropped when the hide-hot-word flag is set, giving
            // observers the same null as a failure.
            if (RestrictManager.getInstance().isHideHotWord()) {
                this.hotWords.setValue(null);
                return;
            }

            this.hotWords.setValue((List)response.data);
            return;
        }
        this.hotWords.setValue(null);
    }

    private void onHotWordsError(Throwable error) throws Exception {
        this.hotWords.setValue(null);
    }

    private void saveSearchTraceNow(String type) {
        saveSearchTrace(type);
    }

    /**
     * The flag picks the endpoint: the type-keyed hot-word list when isRealHotWord is set,
     * otherwise the plain list; results reach hotWords through onHotWordsLoaded or
     * onHotWordsError.
     */
    public void loadHotWords() {
        (RestrictManager.getInstance().isRealHotWord() ? ApiClient.getInstance(1).fetchHotWordsByType("ab.hotWord.list") : ApiClient.getInstance(1).fetchHotWords()).subscribe(response -> onHotWordsLoaded(response), error -> onHotWordsError(error));
    }

    public void submitPositiveFeedback(long contentId) {
        String currentKeyword = (String)this.keyword.getValue();
        // Feedback is only sent for a non-empty keyword that produced a non-empty result list.
        if (TextUtils.isEmpty(currentKeyword) || this.medias.getValue() == null || ((List)this.medias.getValue()).isEmpty())
            return;
        com.socks.library.KLog.v(new Object[] { "positiveFeedback:", currentKeyword, Long.valueOf(contentId) });
        // Both result and error are ignored, so the feedback call never changes this view model's
        // state.
        ApiClient.getInstance(1).fetchAlbumByQuery(currentKeyword, contentId, "search").observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void reset() {
        // Disposing first keeps a late response from refilling the lists cleared below.
        cancelSearch();
        this.loading.setValue(Boolean.valueOf(false));
        this.medias.setValue(null);
        this.recommendedMedias.setValue(null);
        this.keyword.setValue(null);
    }

    public void setSelectedType(String type) {
        this.selectedType.setValue(type);
    }

    public void selectType(String type) {
        // Some labels are searched under another keyword depending on feature flags
        String mapped = type;
        if (RestrictManager.getInstance().isHypnosisHotWord()) {
            String hypnosisLabel = "催眠故事";
            if (RestrictManager.getInstance().isDeepHypnosis()) {
                if (RestrictManager.getInstance().isSleepPut()) {
                    hypnosisLabel = "催眠哄睡";
                } else {
                    hypnosisLabel = "催眠引导";
                }
            }

            mapped = type;
            // Example: with both hypnosis flags set and sleep-put off, the label is 催眠引导, so
            // picking 催眠引导 searches 助眠故事, and the meditation step below no longer sees 催眠引导.
            if (hypnosisLabel.equals(type)) {
                mapped = "助眠故事";
            }
        }
        String meditationMapped = mapped;
        if (RestrictManager.getInstance().isMeditationLabel()) {
            meditationMapped = mapped;
            // Works on the value the hypnosis step produced: with the hypnosis flag off and this
            // flag on, 催眠引导 searches 助眠冥想.
            if ("催眠引导".equals(mapped))
                meditationMapped = "助眠冥想";
        }
        mapped = meditationMapped;
        if (RestrictManager.getInstance().isLightMusic()) {
            mapped = meditationMapped;
            if ("音乐".equals(meditationMapped))
                mapped = "轻音乐";
        }
        this.keyword.setValue(mapped);
        search();
        // History records the type as picked, not the mapped keyword that was searched.
        saveSearchTraceAsync(type);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        // Reruns the search for the current keyword; nothing is sent if no keyword is set.
        search();
    }

    public void saveSearchTraceAsync(String type) {
        // Moves the database work off the calling thread onto the shared pool.
        ThreadPoolManager.getInstance().execute(() -> saveSearchTraceNow(type));
    }

    public void saveSearchTrace(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // An existing row for this type is reused, so a repeat search refreshes that row's
        // updateDate and userId before insertAll stores it.
        SearchTrace trace = AppDatabase.getInstance().searchTraceDao().findLog(type);
        if (trace == null) {
            trace = new SearchTrace(type, UserSession.getInstance().getUid());
        }
        trace.updateDate = new Date();
        trace.userId = UserSession.getInstance().getUid();
        AppDatabase.getInstance().searchTraceDao().insertAll(trace);
    }

    public void cancelSearch() {
        Disposable disposable = this.searchDisposable;
        // Disposal also runs the old chain's doFinally, which clears searchDisposable and loading.
        if (null != disposable && !disposable.isDisposed())
            this.searchDisposable.dispose();
        this.loading.setValue(Boolean.valueOf(false));
    }

    public void clearSearchHistory() {
        ThreadPoolManager.getInstance().execute(() -> AppDatabase.getInstance().searchTraceDao().deleteAll());
    }

    /**
     * search and doSearch both lock this view model, so two calls cannot interleave cancelling the
     * old request and storing the new one.
     */
    public synchronized void search() {
        doSearch(false);
    }

    public synchronized void doSearch(boolean delayed) {
        // Without a keyword no request is made, and earlier results stay as they are.
        if (TextUtils.isEmpty(this.keyword.getValue()))
            return;
        cancelSearch();
        // Clearing loadState first lets an error from the previous search disappear while the new
        // one runs.
        this.loadState.setValue(null);
        this.loading.setValue(Boolean.valueOf(true));
        // With delayed true, delaySubscription starts the request after two seconds, and a cancel
        // within that window stops it from being sent; search always passes false.
        this.searchDisposable = ApiClient.getInstance(1).search(this.keyword.getValue(), RestrictManager.getInstance().isHideHotWord(), RestrictManager.getInstance().isRealHotWord()).doFinally(new io.reactivex.functions.Action() {
              @Override
              public void run() throws Exception {
                // Runs on success, error or disposal, so loading ends false and the finished
                // request is forgotten in every case.
                SearchViewModel.this.searchDisposable = null;
                SearchViewModel.this.loading.setValue(Boolean.valueOf(false));
              }
            }).delaySubscription(delayed ? 2L : 0L, TimeUnit.SECONDS).subscribe(new SearchResponseHandler(this), new Consumer<Throwable>() {
              @Override
              public void accept(Throwable error) throws Exception {
                SearchViewModel.this.medias.setValue(null);
                SearchViewModel.this.recommendedMedias.setValue(null);
                // Only a retryable ApiException gets the network message; every other throwable
                // gets the generic one.
                if (error instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException)error).isRetryable()) {
                  SearchViewModel.this.searchState.setValue(new Result.Error(R.string.load_failed_network));
                  return;
                } 
                SearchViewModel.this.searchState.setValue(new Result.Error(R.string.load_failed_generic));
              }
            });
    }

    public androidx.lifecycle.MutableLiveData<String> getSelectedType() {
        return this.selectedType;
    }

    public androidx.lifecycle.MutableLiveData<String> getKeyword() {
        return this.keyword;
    }

    public androidx.lifecycle.MutableLiveData<Result<Integer>> getSearchState() {
        return this.searchState;
    }

    public androidx.lifecycle.MutableLiveData<Boolean> getFeedbackSelected() {
        return this.feedbackSelected;
    }

    public androidx.lifecycle.MutableLiveData<List<ContentBean>> getRecommendedMedias() {
        return this.recommendedMedias;
    }

    public androidx.lifecycle.MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public androidx.lifecycle.MutableLiveData<List<ContentBean>> getMedias() {
        return this.medias;
    }

    public androidx.lifecycle.MutableLiveData<List<HotWord>> getHotWords() {
        return this.hotWords;
    }

    public androidx.lifecycle.MutableLiveData<List<String>> getTypeNames() {
        return this.typeNames;
    }

    public void setFeedbackSelected(boolean selected) {
        // An unchanged value is not set again, so observers are not notified twice for the same
        // choice.
        if (this.feedbackSelected.getValue() != null && ((Boolean)this.feedbackSelected.getValue()).booleanValue() == selected)
            return;
        this.feedbackSelected.setValue(Boolean.valueOf(selected));
    }

    public boolean isKnownType(String type) {
        return this.knownTypes.contains(type);
    }
}
