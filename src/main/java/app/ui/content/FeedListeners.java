/*
 * Static counterparts of the FeedListener callbacks, each taking the calling listener and the
 * event value; every body is empty, so forwarding to them changes no state.
 */
package app.ui.content;

import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.service.MusicPlaybackTrack;

public final class FeedListeners {
    public static void dispatchToggle(FeedListener owner, Boolean toggle) {
    }

    public static void dispatchTrack(FeedListener feedListener, MusicPlaybackTrack track) {
    }


    public static void dispatchAd(FeedListener feedListener, AdBean res) {
    }

    public static void dispatchVip(FeedListener feedListener, VipAdBean res) {
    }

}
