package app.ui.content;

import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

/**
 * Interface shared by feed adapters. T is what setItems receives, such as a list of objects or a
 * Flow. The playback, ad and flag callbacks do nothing unless an adapter overrides them (the
 * statics in FeedListeners hold the same empty bodies).
 */
public interface FeedListener<T> {
    default void onPlaybackTrack(MusicPlaybackTrack track) {
    }

    void setItems(T data);

    void setSource(String source);

    default void onVipAd(VipAdBean res) {
    }

    default void onFlagChanged(Boolean isShow) {
    }

    default void onAd(AdBean res) {
    }
}
