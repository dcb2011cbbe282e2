/*
 * Tracks one active card and one fresh card as LiveData. Moving a card to fresh clears the active
 * slot, calls fresh() on the old card and puts it, or null, into the fresh slot. A move with no
 * active card therefore clears the fresh slot too. updateCard uses needsRefresh to choose between
 * replacing the active card and only retiring it.
 */
package app.state;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.CardBean;

import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

public class CardManager {

    public volatile static CardManager instance;

    public static CardManager getInstance() {
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    public MutableLiveData<CardBean> activeCard = new MutableLiveData<>();
    public MutableLiveData<CardBean> freshCard = new MutableLiveData<>();

    public final void moveToFresh() {
        CardBean card = activeCard.getValue();
        activeCard.setValue(null);
        if (card != null) {
            card.fresh();
        }
        freshCard.setValue(card);
    }


    public final void replaceCard(long mediaId, String tag) {
        moveToFresh();
        activeCard.setValue(new CardBean(mediaId, tag));
    }

    public MutableLiveData<CardBean> getFreshCard() {
        return freshCard;
    }

    public MutableLiveData<CardBean> getActiveCard() {
        return activeCard;
    }

    /**
     * Example: with active (5, a), updateCard(5, a) finds a match and only moves the card to
     * fresh, leaving active null. A following updateCard(6, b) replaces, leaving fresh null and
     * active (6, b). An empty tag always takes the move-only branch.
     */
    public void updateCard(long mediaId, String tag) {
        if (!needsRefresh(mediaId, tag)) {
            replaceCard(mediaId, tag);
        } else {
            moveToFresh();
        }
    }

    public void expireCard() {
        CardBean card = activeCard.getValue();
        // Same move as moveToFresh but with postValue, so it can be called off the main thread. A
        // value still pending from an earlier postValue is not seen by getValue here.
        activeCard.postValue(null);
        if (card != null) {
            card.fresh();
        }
        freshCard.postValue(card);
    }

    public boolean isFreshMatch(long mediaId, String tag) {
        CardBean fresh = freshCard.getValue();
        // Requires the fresh card to report isFresh(), the same media id and equal, non-empty
        // tags, so an empty tag never matches.
        return fresh != null
                && fresh.isFresh()
                && fresh.mediaId == mediaId
                && Objects.equals(tag, fresh.tag)
                && !TextUtils.isEmpty(tag)
                && !TextUtils.isEmpty(fresh.tag);
    }

    public boolean needsRefresh(long mediaId, String tag) {
        if (TextUtils.isEmpty(tag)) return true;
        CardBean current = activeCard.getValue();
        if (current != null) {
            return current.mediaId == mediaId
                    && Objects.equals(tag, current.tag)
                    && !TextUtils.isEmpty(tag)
                    && !TextUtils.isEmpty(current.tag);
        }
        return false;
    }

    public boolean isFreshFor(long mediaId, String tag) {
        // Unlike isFreshMatch, an empty tag returns true here, as it does in needsRefresh.
        if (TextUtils.isEmpty(tag)) return true;
        CardBean current = activeCard.getValue();
        if (current != null && current.isFresh()) {
            return current.mediaId == mediaId
                    && Objects.equals(tag, current.tag)
                    && !TextUtils.isEmpty(tag)
                    && !TextUtils.isEmpty(current.tag);
        }
        return false;
    }

}
