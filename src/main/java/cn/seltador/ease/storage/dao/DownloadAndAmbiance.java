/*
 * Pairs an Ambiance with its Download and derives display state from both: complete when both
 * exist with image, audio and video flags set, and received when the ambiance is not a reward or
 * the download is marked received.
 */
package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.Ambiance;

import app.state.RestrictManager;
import app.state.UserSession;

public class DownloadAndAmbiance {

   public Ambiance ambiance;

   public Download download;

    public boolean isDownloadComplete() {
        return ambiance != null && download != null && download.video && download.audio && download.image;
    }

    public boolean isReceived() {
        if (ambiance != null && !ambiance.isReward()) return true;
        return download != null && download.received;
    }

    /**
     * 显示锁
     */
    public boolean showLock() {
        // When isVipNotPay and canUseSpendFeature both hold, any VIP ambiance is locked even for a
        // VIP user; otherwise it is locked only for a user who is not VIP.
        if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
            return ambiance != null && ambiance.isVip();
        } else {
            return ambiance != null && ambiance.isVip() && !UserSession.getInstance().isVip();
        }
    }
}
