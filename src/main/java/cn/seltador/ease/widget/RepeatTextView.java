/*
 * A text view showing the current play mode as fixed text only, with no icon. A click passes
 * through the same membership checks as RepeatButton before the mode cycles. The text stays as set
 * in XML until refreshPlayMode runs.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.state.RestrictManager;
import app.state.UserSession;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils2;

/**
 * The default repeat button replacement. It changes its text depending on current repeat mode.
 */
public class RepeatTextView extends TextView implements View.OnClickListener {

	public RepeatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * The checks run in order, so repeat 1 takes precedence over shuffle, and an unmatched
	 * combination keeps the previous text.
	 */
	public void refreshPlayMode() {
		if (MusicServiceUtils2.getRepeatMode() == 0
				&& MusicServiceUtils2.getShuffleMode() == 0) {
			setText("顺序播放");

		} else if (MusicServiceUtils2.getRepeatMode() == 1) {
			setText("单曲循环");

		} else if (MusicServiceUtils2.getShuffleMode() == 1) {
			setText("随机播放");

		}

	}

	@Override
	public void onClick(View v) {
        // The event is sent before membership is checked, so blocked clicks are counted too.
        AnalyticsHelper.onEvent(getContext(), "random_click");
		if(!UserSession.getInstance().isVip()) {
			VipCenterActivity.startFrom(getContext(), true,"play_mode");
		}else {
			if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isPlayModeSpendOut()) {
				// 试用vip切换播放模式
				VipCenterActivity.startFrom(getContext(), true, "play_mode_limit");
			} else {
				// The usage is recorded, then the mode is cycled, and the text is refreshed from
				// the service's new state.
				RestrictManager.getInstance().recordPlayMode();
				MusicServiceUtils2.cyclePlayMode(getContext());
				refreshPlayMode();
			}
		}

	}
}
