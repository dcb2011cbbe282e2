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
 * given to setSource.
 */
public interface ContentClickListener {
    void onContentClick(ContentBean bean, boolean playFirst, String title);
    void onAdClick(AdBean bean, boolean playFirst, String sourceTitle);
    void onVipAdClick(VipAdBean vipAdBean, boolean playFirst, String title);
    void onArticleClick(ArticleContent articleContent);
    void onVoiceClick(VoiceContent voiceContent, String title);
    void onVoiceDetailClick(VoiceContent voiceContent, String title);
    void onVipAdShow(VipAdBean vipAdBean, boolean playFirst, String sourceTitle);
    /**
     * DownloadVoiceAdapter calls this on every row tap with playAli false.
     */
    void onVoiceSelected(VoiceContent voiceContent, boolean playAli, String title);
    void onVoiceViewClick(View itemView, VoiceContent voiceContent);
    void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean playAli, String title);
    void onVoiceAtIndex(int startIndex, VoiceContent voiceContent);
    void onNodeClick(NodeBean nodeBean);
    void onMenuClick(TopMenu topMenu, String title);
}
