/*
 * Loads the contents of one top menu and publishes them as LiveData, along with the voice items
 * among them. The menu is bound once through setMenu, which triggers the first fetch. The
 * constructor and VIP state changes also call refresh, which only clears status while no menu is
 * set. fetchMenuContents keeps a single request in flight through disposable and reports the
 * outcome on actionResult, the full list on contents and its voice entries on voiceContents. page
 * is only held for the screen through setPage and getPage and plays no part in fetching.
 */
package app.ui.menu;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.disposables.Disposable;

public class MenuContentViewModel extends VipStateViewModel {

    public MutableLiveData<List<ContentBean>> contents;
    public MutableLiveData<Result<Integer>> status;
    public MutableLiveData<Result<Integer>> actionResult;
    public MutableLiveData<TopMenu> menu;
    public MutableLiveData<Integer> page;
    public MutableLiveData<List<VoiceContent>> voiceContents;

    public Disposable disposable;
    /**
     * Becomes 2 once a non-empty list arrives and is not reset here.
     */
    public int loadState;

    public MenuContentViewModel() {
        contents = new MutableLiveData<>();
        status = new MutableLiveData<>();
        actionResult = new MutableLiveData<>();
        menu = new MutableLiveData<>();
        page = new MutableLiveData<>();
        voiceContents = new MutableLiveData<>();

        refresh();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        refresh();
    }

    public void refresh() {
        fetchMenuContents(false);
    }

    public synchronized void fetchMenuContents(boolean withDelay) {
        // Cleared before the menu check so observers see a reset even when no request is made.
        status.setValue(null);
        final TopMenu menuValue = menu.getValue();
        if(menuValue == null) {
            return;
        }

        // Dropping the earlier request keeps a late old response from overwriting this one's
        // results.
        if (disposable != null) {
            disposable.dispose();
        }
        // With withDelay the subscription starts two seconds later; doFinally nulls the handle
        // when the request ends or is cancelled.
        disposable = ApiClient.getInstance(1)
                .fetchContentsById(menuValue.id)
                .delaySubscription(withDelay ? 2 : 0, TimeUnit.SECONDS)
                .doFinally(() -> disposable = null)
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        actionResult.setValue(new Result.Success<>(0));
                    }
                    else {
                        actionResult.setValue(new Result.Error(R.string.loading_content_failed));
                    }

                    // Failed or empty responses leave contents and voiceContents at their previous
                    // values.
                    if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                        List<ContentBean> data = response.data;
                        if(data != null) {
                            loadState = 2;
                            contents.setValue(data);
                            // Keeps only entries whose isVoice is true and takes their
                            // voiceContent in list order; a list with no voice items gives an
                            // empty list.
                            voiceContents.setValue(response.data.stream().filter(ContentBean::isVoice).map(c -> c.voiceContent).collect(Collectors.toList()));
                            status.setValue(new Result.Error(R.string.empty_content));
                            return;
                        }
                    }
                    status.setValue(new Result.Error(R.string.empty_content));
                }, throwable -> {
                    // Retryable API errors get the retry message, and every other throwable gets
                    // the generic failure text.
                    if (throwable instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                        actionResult.setValue(new Result.Error(R.string.loading_content_retry));
                    }
                    else {
                        actionResult.setValue(new Result.Error(R.string.loading_content_failed));
                    }
                });
    }

    public MutableLiveData<Integer> getPage() {
        return page;
    }

    public MutableLiveData<TopMenu> getMenu() {
        return menu;
    }

    public MutableLiveData<List<VoiceContent>> getVoiceContents() {
        return voiceContents;
    }

    public void setMenu(TopMenu menu) {
        // Only the first non-null menu is bound; later calls leave it and the loaded list
        // unchanged.
        if(this.menu.getValue() == null) {
            this.menu.setValue(menu);
            refresh();
        }
    }

    public void setPage(int p) {
        page.setValue(p);
    }

    @Override
    public void onCleared() {
        // Cancels the pending request before teardown so no callback posts afterwards.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onCleared();
    }
}
