/*
 * Keeps one QuickEasyContent item and refreshes it from the API. setContent only takes effect
 * while no content is held, storing the tag and fetching at once; later calls are ignored. Each
 * vip state change refetches using the stored item's id and tag.
 */
package app.ui.tips;

import cn.seltador.ease.domain.model.QuickEasyContent;

import app.core.VipStateViewModel;
import app.network.ApiClient;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class QuickEasyViewModel extends VipStateViewModel {
    public MutableLiveData<QuickEasyContent> content = new MutableLiveData<>();
    public String tag;
    public MutableLiveData<Integer> likeCount = new MutableLiveData<>();

    public QuickEasyViewModel() {
        likeCount.setValue(0);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadContent();
    }

    public void loadContent() {
        QuickEasyContent quickEasy = content.getValue();
        // Nothing to refresh before setContent has supplied an item.
        if (quickEasy == null) return;
        ApiClient.getInstance(1).fetchQuickEasy(quickEasy.id, tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Failed or empty responses, and errors, leave the current content in place.
                    if (response.isSuccess() && response.data != null) {
                        content.postValue(response.data);
                    }
                }, t -> {
                });
    }

    public MutableLiveData<QuickEasyContent> getContent() {
        return content;
    }

    public void setContent(QuickEasyContent content, String tag) {
        if (this.content.getValue() == null) {
            this.content.setValue(content);
            this.tag = tag;
            loadContent();
        }
    }
}
