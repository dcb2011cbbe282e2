package app.ui.content;

import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

/**
 * Interface shared by feed adapters. T is what setItems receives, such as a list of objects or a
 * Flow.
 */
public interface FeedListener<T> {
    void onPlaybackTrack(MusicPlaybackTrack track);

    void setItems(T data);

    void setSource(String source);

    void onVipAd(VipAdBean res);

    void onFlagChanged(Boolean isShow);

    void onAd(AdBean res);
}
