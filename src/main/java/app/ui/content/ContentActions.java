/*
 * Holds static methods that each take a ContentClickListener first and then the same remaining
 * parameters as one of its callbacks. openContent, openAd and openVipAd line up with
 * onContentClick, onAdClick and onVipAdClick. showVipAd matches onVipAdShow, openVoiceOptions
 * matches onVoiceSelected, and openVoiceAt matches onVoiceAtIndex. Every body is empty, so a call
 * returns at once and has no effect.
 */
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
     * No argument is read, so null is accepted for the listener, the bean and the title.
     */
    public static void openContent(ContentClickListener listener, ContentBean bean, boolean playFirst, String title) {
    }

    public static void openAd(ContentClickListener listener, AdBean bean, boolean playFirst, String title) {
    }

    public static void openVipAd(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    /**
     * Has the same parameters as openVipAd; it is paired with onVipAdShow rather than
     * onVipAdClick.
     */
    public static void showVipAd(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    public static void openArticle(ContentClickListener listener, ArticleContent content) {
    }

    public static void openVoice(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    public static void openVoiceDetail(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    /**
     * Its parameters match onVoiceSelected: the voice, a boolean flag and the title.
     */
    public static void openVoiceOptions(ContentClickListener listener, VoiceContent voiceContent, boolean playFirst, String title) {
    }

    /**
     * Its parameters match onVoiceViewClick, with the anchor view passed ahead of the voice.
     */
    public static void openVoiceView(ContentClickListener listener, View coverAnchor, VoiceContent voiceContent) {
    }

    /**
     * Its parameters match onVoiceAtPosition: a position, the voice, a flag and the source title.
     */
    public static void openVoiceAtPosition(ContentClickListener listener, int position, VoiceContent voiceContent, boolean asStartVoice, String sourceTitle) {
    }

    /**
     * Its parameters match onVoiceAtIndex; no title is passed.
     */
    public static void openVoiceAt(ContentClickListener listener, int position, VoiceContent voiceContent) {
    }

    public static void openNode(ContentClickListener listener, NodeBean nodeBean) {
    }

    public static void openMenu(ContentClickListener listener, TopMenu topMenu, String title) {
    }

    // The same empty bodies under the names other screens call them by.
    public static void playVoice(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    /**
     * Same parameter list as openVoiceAtPosition.
     */
    public static void openVoiceAtWithOptions(ContentClickListener listener, int position, VoiceContent voiceContent, boolean asStartVoice, String sourceTitle) {
    }

    /**
     * Same parameter list as openVoiceOptions.
     */
    public static void openVoiceItem(ContentClickListener listener, VoiceContent voiceContent, boolean playFirst, String title) {
    }

    public static void openVoiceInList(ContentClickListener listener, int position, VoiceContent voiceContent, boolean playFirst, String title) {
    }

    public static void openTopMenu(ContentClickListener listener, TopMenu topMenu, String title) {
    }

    /**
     * Same parameters as openContent, under the listener's own callback name.
     */
    public static void onContentClick(ContentClickListener listener, ContentBean bean, boolean playFirst, String title) {
    }

    public static void onAdClick(ContentClickListener listener, AdBean bean, boolean playFirst, String title) {
    }

    public static void onVipAdClick(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    public static void onVipAdBannerClick(ContentClickListener listener, VipAdBean bean, boolean playFirst, String title) {
    }

    public static void onArticleClick(ContentClickListener listener, ArticleContent content) {
    }

    public static void onVoiceClick(ContentClickListener listener, VoiceContent voiceContent, boolean playFirst, String title) {
    }

    public static void onVoiceSelect(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    public static void onVoiceOpen(ContentClickListener listener, VoiceContent voiceContent, String title) {
    }

    public static void onVoiceViewClick(ContentClickListener listener, View coverAnchor, VoiceContent voiceContent) {
    }

    /**
     * Same parameters as openVoiceAt.
     */
    public static void onVoiceIndexClick(ContentClickListener listener, int position, VoiceContent voiceContent) {
    }

    public static void onNodeClick(ContentClickListener listener, NodeBean nodeBean) {
    }

    /**
     * Same parameters as openMenu and openTopMenu.
     */
    public static void onTopMenuClick(ContentClickListener listener, TopMenu topMenu, String title) {
    }
}
