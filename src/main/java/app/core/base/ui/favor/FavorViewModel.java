package app.core.base.ui.favor;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;

import io.reactivex.internal.functions.Functions;

/**
 * Whether a voice is among the user's favourites, as (voice id, favourite) pairs, so a screen
 * showing one voice can ignore answers about another.
 */
public class FavorViewModel extends ViewModel {

    public final MutableLiveData<Pair<Long, Boolean>> favorState = new MutableLiveData<>();

    public MutableLiveData<Pair<Long, Boolean>> getFavorState() {
        return favorState;
    }

    /**
     * Asks the server about one voice; a failed request leaves the state as it was.
     */
    public void checkFavor(long mediaId) {
        ApiClient.getInstance(1).checkPurchased(mediaId)
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        favorState.setValue(new Pair<>(mediaId, response.data));
                    }
                }, Functions.emptyConsumer());
    }
}
