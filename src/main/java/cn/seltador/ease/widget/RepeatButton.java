/*
 * An image button that shows the current play mode as its background and cycles the mode on click.
 * Users who are not members are sent to VipCenterActivity. So are users for whom both isVipNotPay
 * and isPlayModeSpendOut hold, with a different source tag. Otherwise the switch is recorded with
 * RestrictManager, the service cycles the mode, and the image is refreshed.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.seltador.ease.R;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.core.content.res.ResourcesCompat;

import app.state.RestrictManager;
import app.state.UserSession;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils2;

/**
 * The default repeat button replacement. It changes images depending on current repeat mode.
 */
public class RepeatButton extends ImageButton implements View.OnClickListener {

	public RepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image is not set here; it stays as declared in XML until refreshPlayMode is first
		// called.
		setOnClickListener(this);
	}

	/**
	 * The checks run in order, so a repeat mode of 1 wins over shuffle. A combination that matches
	 * no branch, such as repeat 2 with shuffle 0, leaves the current background as it is.
	 */
	public void refreshPlayMode() {
		if (MusicServiceUtils2.getRepeatMode() == 0
				&& MusicServiceUtils2.getShuffleMode() == 0) {
			setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.player_btn_play_order,
					null));

		} else if (MusicServiceUtils2.getRepeatMode() == 1) {
			setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.player_btn_repeat_single,
					null));
		} else if (MusicServiceUtils2.getShuffleMode() == 1) {
			setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.player_btn_shuffle,
					null));

		}

	}

	@Override
	public void onClick(View v) {
		// The event is logged on every click, before any membership check.
		AnalyticsHelper.onEvent(getContext(), "random_click");
		if(!UserSession.getInstance().isVip()) {
			VipCenterActivity.startFrom(getContext(), true,"play_mode");
		}else {
			if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isPlayModeSpendOut()) {
				// 试用vip切换播放模式
				VipCenterActivity.startFrom(getContext(), true, "play_mode_limit");
			} else {
				// The usage is recorded before the mode changes. refreshPlayMode then reads the
				// new mode back from the service.
				RestrictManager.getInstance().recordPlayMode();
				MusicServiceUtils2.cyclePlayMode(getContext());
				refreshPlayMode();
			}
		}

	}
}
