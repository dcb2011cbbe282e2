/*
 * Stand-alone player screen whose sliding panel opens expanded on launch and closes the activity
 * when dragged into hiding, with zoom in and fade out transitions.
 */
package cn.seltador.ease.player;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cn.seltador.ease.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SinglePlayer extends BasePlayerActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_single_player;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // Touch stays on in any state other than collapsed or hidden, so a collapsed or hidden
        // panel ignores touches.
        slidingPanel.setTouchEnabled(newState != SlidingUpPanelLayout.PanelState.COLLAPSED
                && newState != SlidingUpPanelLayout.PanelState.HIDDEN);
        // Finishing only on a drag into HIDDEN means a hide coming from any other state keeps the
        // screen open.
        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN &&
                previousState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        dimView.setAlpha(1f);
        initPlayer();
    }

    /**
     * This screen is the player alone, so its panel opens at once.
     */
    public void initPlayer() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
