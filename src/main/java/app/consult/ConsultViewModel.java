/*
 * Backs the consult screen. The constructor immediately requests a server setting holding an image
 * URL and publishes either the URL or null. copyToClipboard places the given text on the system
 * clipboard and reports through copyResult.
 */
package app.consult;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;

public class ConsultViewModel extends ViewModel {
    public MutableLiveData<Result<Integer>> copyResult = new MutableLiveData<>();
    public MutableLiveData<String> imageUrl = new MutableLiveData<>();

    public ConsultViewModel() {
        loadConsultImage();
    }

    public void copyToClipboard(Context context, String info) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null, and that case is reported as copy_failed instead of
        // throwing.
        if (clipboard == null) {
            copyResult.setValue(new Result.Error(R.string.copy_failed));
            return;
        }

        // The first argument is only the clip's description label, and info is the copied text.
        ClipData clip = ClipData.newPlainText("ease wechat", info);
        clipboard.setPrimaryClip(clip);
        copyResult.setValue(new Result.Success<>(0));
    }

    public MutableLiveData<Result<Integer>> getCopyResult() {
        return copyResult;
    }

    public LiveData<String> getImageUrl() {
        return imageUrl;
    }

    public void loadConsultImage() {
        // No schedulers are set, so the handlers run on the thread where ApiClient emits. Their
        // setValue calls need that thread to be the main thread.
        ApiClient.getInstance(1).fetchSetting("personalCenterConsultPopImg")
                .subscribe(r -> handleImageResponse(r), e -> handleImageError(e));
    }

    private void handleImageResponse(Response r) throws Exception {
        // null is published for a failed response, missing data or an empty string, so observers
        // treat null as "no image". If data is not a String, the cast throws and RxJava's lambda
        // subscriber routes the error to handleImageError.
        if (r.isSuccess() && r.data != null && !((String) r.data).isEmpty()) {
            imageUrl.setValue((String) r.data);
        } else {
            imageUrl.setValue(null);
        }
    }

    private void handleImageError(Throwable e) throws Exception {
        imageUrl.setValue(null);
    }
}
