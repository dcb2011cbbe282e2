/*
 * Loads share-popup data for a voice and exposes it as LiveData, with null standing for no popup.
 * A non-null value already loaded makes later calls return at once. A null voice, a failed or
 * empty response, or a request error all set null.
 */
package app.share2;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SharePopBean;
import cn.seltador.ease.domain.model.VoiceContent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;

public class SharePopViewModel extends ViewModel {
    public MutableLiveData<SharePopBean> sharePop = new MutableLiveData<>();
    public LiveData<SharePopBean> getSharePop() {
        return this.sharePop;
    }
    public void loadSharePop(VoiceContent voice) {
        // Only a non-null value blocks reloading; after a null result the next call requests
        // again.
        if (this.sharePop.getValue() != null) {
            return;
        }
        if (voice == null) {
            this.sharePop.setValue(null);
            return;
        }
        ApiClient
                .getInstance(1)
                .fetchSharePop(voice.id)
                .subscribe(resp -> onShareLoaded(resp), e -> onShareError(e));
    }
    private void onShareLoaded(Response<SharePopBean> response) throws Exception {
        if (!response.isSuccess() || response.data == null || response.data.isEmpty()) {
            this.sharePop.setValue(null);
            return;
        }
        this.sharePop.setValue(response.data);
    }

    private void onShareError(Throwable throwable) throws Exception {
        this.sharePop.setValue(null);
    }



}
