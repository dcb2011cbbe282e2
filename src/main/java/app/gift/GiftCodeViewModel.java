/*
 * Loads the user's gift codes into gifts and copies a code to the clipboard. Loading runs at
 * construction and on each VIP state change, cancels any earlier request and stores one handle,
 * which onCleared disposes. gifts becomes null without a profile, on an unsuccessful response and
 * on a thrown error, so observers see the same value for all three.
 */
package app.gift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.lifecycle.LiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.GiftCodeBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * error also carries the copy outcome: Success(0) after copying, or code R.string.copy_failed when no
 * clipboard service exists.
 */
public class GiftCodeViewModel extends VipStateViewModel {
    public MutableLiveData<List<GiftCodeBean>> gifts = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> error = new MutableLiveData<>();
    public Disposable request;

    public GiftCodeViewModel() {
        loadGifts();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadGifts();
    }

    public void copyCode(Context ctx, String code) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null == cm) {
            error.setValue(new Result.Error(R.string.copy_failed));
            return;
        }
        // Places the code on the clipboard as plain text under a fixed label.
        ClipData data = ClipData.newPlainText("ease wechat", code);
        cm.setPrimaryClip(data);
        error.setValue(new Result.Success<>(0));
    }

    public void loadGifts() {
        if (!UserSession.getInstance().hasProfile()) {
            // Cancelling here keeps a late response from replacing the null set below.
            if (null != request && !request.isDisposed()) {
                request.dispose();
            }
            gifts.setValue(null);
            return;
        }
        // Only one request is kept; a new load cancels the previous one so an older response can't
        // overwrite a newer one.
        if (null != request && !request.isDisposed()) {
            request.dispose();
        }
        request = ApiClient.getInstance(1).fetchGiftCodes()
                .subscribe(this::onGiftsLoaded, this::onGiftsError);
    }

    public LiveData<List<GiftCodeBean>> getGifts() {
        return gifts;
    }

    @Override
    public void onCleared() {
        if (null != request && !request.isDisposed()) {
            request.dispose();
        }
        super.onCleared();
    }

    private void onGiftsLoaded(Response<List<GiftCodeBean>> listResponse) throws Exception {
        // A successful response may still carry null data, which is stored as is.
        if (listResponse.isSuccess()) {
            gifts.setValue(listResponse.data);
        } else {
            gifts.setValue(null);
        }
    }

    private void onGiftsError(Throwable throwable) throws Exception {
        gifts.setValue(null);
    }
}
