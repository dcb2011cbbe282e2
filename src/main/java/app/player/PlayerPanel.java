/*
 * Contract for the sliding player panel. It takes a page callback handler and shows a voice
 * content. It reports whether it is expanded and can collapse or be shown or hidden. It passes
 * slide events on to the listeners it is given. It also takes part in login and VIP checks through
 * a lifecycle owner and success and cancel callbacks.
 */
package app.player;

import cn.seltador.ease.domain.model.VoiceContent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import androidx.lifecycle.LifecycleOwner;

import app.core.PageCallbacks;

public interface PlayerPanel {

  void setActionHandler(PageCallbacks handler);

  void setVoiceContent(VoiceContent content, boolean flag);
  void collapse();

  void requireLogin(LifecycleOwner owner, Runnable onSuccess, Runnable onCancel);

  void requireVip(LifecycleOwner owner, Runnable onSuccess, Runnable onCancel);

  boolean isExpanded();

  void addPanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener);

  void removePanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener);

  void setPanelVisible(boolean visible, boolean animate);

  void showAction(PageCallbacks handler);
}
