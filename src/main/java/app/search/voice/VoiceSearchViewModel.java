/*
 * Holds voice-search state as LiveData, using the same keyword-driven request flow as the text
 * search. doSearch cancels any running request, toggles loading, and writes medias,
 * recommendedMedias, searchState and loadState from the single-search endpoint's response or
 * error. At construction it also loads a list of voice items, wraps each into a content bean on an
 * io thread, and publishes them as voiceMedias on the main thread. selectType maps labels by the
 * same feature flags before searching, but it records no search history and derives no type list.
 */
package app.search.voice;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SearchResp;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;
import app.state.RestrictManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class VoiceSearchViewModel extends VipStateViewModel {
  public MutableLiveData<Boolean> feedbackSelected = new MutableLiveData();

  public MutableLiveData<List<ContentBean>> medias = new MutableLiveData();

  public MutableLiveData<List<ContentBean>> recommendedMedias = new MutableLiveData();

  /**
   * Current request or null; doFinally clears it and doSearch replaces it.
   */
  public Disposable searchDisposable;

  public MutableLiveData<Result<Integer>> loadState = new MutableLiveData();

  public MutableLiveData<Boolean> loading = new MutableLiveData();

  public MutableLiveData<String> keyword = new MutableLiveData();

  public MutableLiveData<Result<Integer>> searchState = new MutableLiveData();

  public MutableLiveData<List<ContentBean>> voiceMedias = new MutableLiveData();

  public VoiceSearchViewModel() {
    // keyword has no value yet, so this returns without a request; only the voice list load goes
    // out.
    search();
    loadVoiceContents();
  }
  private void onVoiceContentError(Throwable error) throws Exception {
    // Errors leave voiceMedias null, the same as an unsuccessful response.
    this.voiceMedias.setValue(null);
  }

  @Override
  public void onVipStateChanged() {
    super.onVipStateChanged();
    search();
  }

  public void cancelSearch() {
    Disposable disposable = this.searchDisposable;
    // Disposal runs the old chain's doFinally, resetting searchDisposable and loading before a new
    // request is stored.
    if (null != disposable && !disposable.isDisposed())
      this.searchDisposable.dispose();
    this.loading.setValue(Boolean.valueOf(false));
  }

  public synchronized void search() {
    doSearch(false);
  }

  public synchronized void doSearch(boolean delayed) {
    // An empty or null keyword makes this a no-op, leaving earlier results in place.
    if (TextUtils.isEmpty(this.keyword.getValue()))
      return;
    cancelSearch();
    // loadState is cleared so a previous load error does not outlive the new request.
    this.loadState.setValue(null);
    this.loading.setValue(Boolean.valueOf(true));
    // With delayed true, delaySubscription holds the request for two seconds, and cancelling
    // within that time stops it from being sent; search passes false.
    this.searchDisposable = ApiClient.getInstance(1).searchSingle(this.keyword.getValue(), RestrictManager.getInstance().isHideHotWord(), RestrictManager.getInstance().isRealHotWord()).doFinally(new io.reactivex.functions.Action() {
          @Override
          public void run() throws Exception {
            // Runs after success, error or disposal, so loading ends false in every case.
            VoiceSearchViewModel.this.searchDisposable = null;
            VoiceSearchViewModel.this.loading.setValue(Boolean.valueOf(false));
          }
        }).delaySubscription(delayed ? 2L : 0L, TimeUnit.SECONDS).subscribe(new Consumer<Response<SearchResp>>() {
          @Override
          public void accept(Response<SearchResp> response) throws Exception {
            // searchState depends only on isSuccess, so a successful response with null data still
            // reports success while the lists are cleared below.
            if (response.isSuccess()) {
              VoiceSearchViewModel.this.searchState.setValue(new Result.Success(0));
            } else {
              VoiceSearchViewModel.this.searchState.setValue(new Result.Error(R.string.load_failed_generic));
            } 
            if (response.isSuccess() && null != response.data) {
              VoiceSearchViewModel.this.medias.setValue(((SearchResp)response.data).searchedMedias);
              VoiceSearchViewModel.this.recommendedMedias.setValue(((SearchResp)response.data).recommendedMedias);
            } else {
              VoiceSearchViewModel.this.medias.setValue(null);
              VoiceSearchViewModel.this.recommendedMedias.setValue(null);
              // loadState carries the no-data error, separate from searchState, which stream
              // errors set.
              VoiceSearchViewModel.this.loadState.setValue(new Result.Error(R.string.favor_album_load_failed));
            } 
          }
        },  new Consumer<Throwable>() {
          @Override
          public void accept(Throwable error) throws Exception {
            VoiceSearchViewModel.this.medias.setValue(null);
            VoiceSearchViewModel.this.recommendedMedias.setValue(null);
            // Only a retryable ApiException selects the network message; all other throwables get
            // the generic one.
            if (error instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException)error).isRetryable()) {
              VoiceSearchViewModel.this.searchState.setValue(new Result.Error(R.string.load_failed_network));
              return;
            } 
            VoiceSearchViewModel.this.searchState.setValue(new Result.Error(R.string.load_failed_generic));
          }
        });
  }

  public MutableLiveData<String> getKeyword() {
    return this.keyword;
  }

  public MutableLiveData<Result<Integer>> getSearchState() {
    return this.searchState;
  }

  public MutableLiveData<Boolean> getFeedbackSelected() {
    return this.feedbackSelected;
  }

  public MutableLiveData<List<ContentBean>> getVoiceMedias() {
    return this.voiceMedias;
  }

  public MutableLiveData<List<ContentBean>> getRecommendedMedias() {
    return this.recommendedMedias;
  }

  public MutableLiveData<Boolean> getLoading() {
    return this.loading;
  }

  public MutableLiveData<List<ContentBean>> getMedias() {
    return this.medias;
  }

  public void setFeedbackSelected(boolean selected) {
    // Equal values are skipped so observers see no repeated notification.
    if (this.feedbackSelected.getValue() != null && ((Boolean)this.feedbackSelected.getValue()).booleanValue() == selected)
      return;
    this.feedbackSelected.setValue(Boolean.valueOf(selected));
  }
  public void loadVoiceContents() {
    // The map step runs on an io thread, and results come back on the main thread, where setValue
    // is allowed.
    ApiClient.getInstance(1).fetchVoiceList()
      .observeOn(io.reactivex.schedulers.Schedulers.io())
      .map(new io.reactivex.functions.Function<Response<List<VoiceContent>>, Response<List<ContentBean>>>() {
          @Override
          public Response<List<ContentBean>> apply(Response<List<VoiceContent>> source) throws Exception {
            Response<List<ContentBean>> response = new Response();
            // Status fields are copied from the source, and data starts as a fresh empty list, so
            // a failed or empty source yields an empty list rather than null.
            response.code = source.code;
            response.msg = source.msg;
            response.innerCode = source.innerCode;
            response.data = new ArrayList();
            // Wrap every voice item into a content bean of type "V"
            if (source.isSuccess() && null != source.data)
              for (VoiceContent voiceContent : (List<VoiceContent>) source.data) {
                ContentBean contentBean = new ContentBean();
                contentBean.type = "V";
                contentBean.voiceContent = voiceContent;
                ((List<ContentBean>)response.data).add(contentBean);
              }
            return response;
          }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new Consumer<Response<List<ContentBean>>>() {
          @Override
          public void accept(Response<List<ContentBean>> response) throws Exception {
            if (response.isSuccess() && null != response.data) {
              // data is never null after the map, so only an unsuccessful response sends null to
              // voiceMedias.
              VoiceSearchViewModel.this.voiceMedias.setValue(response.data);
            } else {
              VoiceSearchViewModel.this.voiceMedias.setValue(null);
            }
          }
        },  error -> onVoiceContentError(error));
  }

  public void submitPositiveFeedback(long contentId) {
    String currentKeyword = (String)this.keyword.getValue();
    // Feedback needs a non-empty keyword and a non-empty result list; otherwise nothing is sent.
    if (TextUtils.isEmpty(currentKeyword) || this.medias.getValue() == null || ((List)this.medias.getValue()).isEmpty())
      return;
    com.socks.library.KLog.v(new Object[] { "positiveFeedback:", currentKeyword, Long.valueOf(contentId) });
    // Result and error are both discarded.
    ApiClient.getInstance(1).fetchAlbumByQuery(currentKeyword, contentId, "search").observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
  }

  public void reset() {
    // Cancelling first stops a pending response from repopulating the lists cleared below.
    cancelSearch();
    this.loading.setValue(Boolean.valueOf(false));
    this.medias.setValue(null);
    this.recommendedMedias.setValue(null);
    this.keyword.setValue(null);
  }

  public void selectType(String type) {
    // Some labels are searched under another keyword depending on feature flags
    String mapped = type;
    if (RestrictManager.getInstance().isHypnosisHotWord()) {
      String hypnosisLabel = "催眠故事";
      if (RestrictManager.getInstance().isDeepHypnosis())
        if (RestrictManager.getInstance().isSleepPut()) {
          hypnosisLabel = "催眠哄睡";
        } else {
          hypnosisLabel = "催眠引导";
        }
      mapped = type;
      // Example: with the hypnosis, deep-hypnosis and sleep-put flags on, 催眠哄睡 is sent as 助眠故事,
      // while 催眠引导 passes on unchanged to the meditation step.
      if (hypnosisLabel.equals(type))
        mapped = "助眠故事";
    }
    type = mapped;
    if (RestrictManager.getInstance().isMeditationLabel()) {
      type = mapped;
      // Sees the output of the hypnosis step, so 催眠引导 becomes 助眠冥想 only if that step left it
      // unchanged.
      if ("催眠引导".equals(mapped))
        type = "助眠冥想";
    }
    mapped = type;
    if (RestrictManager.getInstance().isLightMusic()) {
      mapped = type;
      // 音乐 is searched as 轻音乐 when the light-music flag is on; other labels pass through
      // unchanged.
      if ("音乐".equals(type))
        mapped = "轻音乐";
    }
    this.keyword.setValue(mapped);
    // Unlike the text search, no search trace is saved for the picked type.
    search();
  }
}
