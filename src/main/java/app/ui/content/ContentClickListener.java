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
 * Adapters report taps through these callbacks. title and sourceTitle carry the entry-source title
 * given to setSource. Every callback does nothing unless the screen overrides it (ContentActions
 * holds the same empty bodies as statics).
 */
public interface ContentClickListener {
    default void onContentClick(ContentBean bean, boolean playFirst, String title) {
    }
    default void onAdClick(AdBean bean, boolean playFirst, String sourceTitle) {
    }
    default void onVipAdClick(VipAdBean vipAdBean, boolean playFirst, String title) {
    }
    default void onArticleClick(ArticleContent articleContent) {
    }
    default void onVoiceClick(VoiceContent voiceContent, String title) {
    }
    default void onVoiceDetailClick(VoiceContent voiceContent, String title) {
    }
    default void onVipAdShow(VipAdBean vipAdBean, boolean playFirst, String sourceTitle) {
    }
    /**
     * DownloadVoiceAdapter calls this on every row tap with playAli false.
     */
    default void onVoiceSelected(VoiceContent voiceContent, boolean playAli, String title) {
    }
    default void onVoiceViewClick(View itemView, VoiceContent voiceContent) {
    }
    default void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean playAli, String title) {
    }
    default void onVoiceAtIndex(int startIndex, VoiceContent voiceContent) {
    }
    default void onNodeClick(NodeBean nodeBean) {
    }
    default void onMenuClick(TopMenu topMenu, String title) {
    }
}
