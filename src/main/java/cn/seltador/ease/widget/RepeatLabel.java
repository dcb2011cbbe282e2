/*
 * A text label showing the current play mode as fixed text plus an icon at the start side. A click
 * goes through the same membership checks and mode cycling as RepeatButton. The label is not
 * filled in until refreshPlayMode is called.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.seltador.ease.R;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.state.RestrictManager;
import app.state.UserSession;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils2;

/**
 * The default repeat button replacement. It changes its text and icon depending on current repeat mode.
 */
public class RepeatLabel extends TextView implements View.OnClickListener {

	public RepeatLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * Same precedence as RepeatButton: repeat 1 beats shuffle, and an unmatched combination leaves
	 * the text and icon unchanged.
	 */
	public void refreshPlayMode() {
		if (MusicServiceUtils2.getRepeatMode() == 0
				&& MusicServiceUtils2.getShuffleMode() == 0) {
			setText("顺序播放");
			// The relative form puts the icon at the start edge, which is the left in
			// left-to-right layouts and the right in right-to-left ones.
			setCompoundDrawablesRelativeWithIntrinsicBounds(
					R.mipmap.ic_play_order
					, 0, 0, 0);


		} else if (MusicServiceUtils2.getRepeatMode() == 1) {
			setText("单曲循环");
			setCompoundDrawablesRelativeWithIntrinsicBounds(
					R.mipmap.ic_repeat_single
					, 0, 0, 0);

		} else if (MusicServiceUtils2.getShuffleMode() == 1) {
			setText("随机播放");

			setCompoundDrawablesRelativeWithIntrinsicBounds(
					R.mipmap.ic_shuffle
					, 0, 0, 0);

		}

	}

	@Override
	public void onClick(View v) {
		// Logged on every click. Non-members, and limited members whose play-mode allowance is
		// used up, open VipCenterActivity with different tags instead of switching.
		AnalyticsHelper.onEvent(getContext(), "random_click");
		if(!UserSession.getInstance().isVip()) {
			VipCenterActivity.startFrom(getContext(), true,"play_mode");
		}else {
			if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isPlayModeSpendOut()) {
				// 试用vip切换播放模式
				VipCenterActivity.startFrom(getContext(), true, "play_mode_limit");
			} else {
				// The usage is recorded before cycling; the refresh then shows the mode the
				// service reports afterwards.
				RestrictManager.getInstance().recordPlayMode();
				MusicServiceUtils2.cyclePlayMode(getContext());
				refreshPlayMode();
			}
		}

	}
}
