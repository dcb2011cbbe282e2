package app.ui.content;

import android.view.View;

import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;

/**
 * ContentClickListener 各回调对应的静态方法，均为空实现。
 */
public final class ContentActions {

    /**
     * Every method here has an empty body, so calling any of them does nothing and the listener
     * argument is never used.
     */
    public static void openContent(ContentClickListener listener, ContentBean bean, boolean playFirst, String title) {
    }

    public static void openAd(ContentClickListener listener, AdBean bean, boolean playFirst, String title) {
    }

    public static void openVipAd(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    public static void showVipAd(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    public static void openArticle(ContentClickListener listener, ArticleContent content) {
    }

    public static void openVoice(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    public static void openVoiceDetail(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    public static void openVoiceOptions(ContentClickListener listener, VoiceContent voiceContent, boolean playFirst, String title) {
    }

    public static void openVoiceView(ContentClickListener listener, View coverAnchor, VoiceContent voiceContent) {
    }

    /**
     * The arguments follow onVoiceAtPosition in the same order, including the asStartVoice flag.
     */
    public static void openVoiceAtPosition(ContentClickListener listener, int position, VoiceContent voiceContent, boolean asStartVoice, String sourceTitle) {
    }

    /**
     * Only position and voice are passed, matching the two-argument onVoiceAtIndex.
     */
    public static void openVoiceAt(ContentClickListener listener, int position, VoiceContent voiceContent) {
    }

    public static void openNode(ContentClickListener listener, NodeBean nodeBean) {
    }

    public static void openMenu(ContentClickListener listener, TopMenu topMenu, String title) {
    }
}
