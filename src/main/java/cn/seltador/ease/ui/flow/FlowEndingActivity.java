/*
 * Shows the end-of-flow screen: a title built from the current flow's content title, a horizontal
 * list of ambiances loaded for that flow, and a timed entrance animation. Each current flow that
 * has content sets the title and asks FlowEndingViewModel to load ambiances. The view model's
 * ambiances LiveData then feeds a SimpleChoiceAdapter. Tapping an item sets previewing and opens
 * PreviewActivity with the flow id. onResume clears previewing, and onDestroy calls markConsumed
 * only while previewing is still set, as finish also does. onCreate starts every animation once
 * and logs a flow_done event when a flow is present.
 */
package cn.seltador.ease.ui.flow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.state.FlowManager;
import app.ambiance.preload.AmbianceAdapter;
import app.ambiance.preload.SimpleChoiceAdapter;
import app.main.core.ui.ending.FlowEndingViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.util.DeviceInfo;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.ui.preview.PreviewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowEndingActivity extends BaseActivity implements AmbianceAdapter.OnAmbianceClickListener {

    /**
     * Activity-scoped, so previewing, flowId and the ambiance list survive configuration changes.
     */
    public FlowEndingViewModel viewModel;

    public static void start(Context context) {
        Intent starter = new Intent(context, FlowEndingActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onAmbianceClick(int position) {
        Ambiance ambiance = viewModel.getAmbiance(position);
        viewModel.previewing = true;
        PreviewActivity.startForReceive(this, ambiance, viewModel.flowId);
    }

    @Override
    public void finish() {
        com.socks.library.KLog.debug("flow ending show finish");
        // Marks the flow consumed before the activity actually finishes, for every finish path
        // including the toolbar close.
        FlowManager.getInstance().markConsumed();
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_flow_ending;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.socks.library.KLog.i("welcome in ending show create start");

        getIntent();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        viewModel = new ViewModelProvider(this).get(FlowEndingViewModel.class);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        final TextView titleView = findViewById(R.id.title);
        RecyclerView rv = findViewById(R.id.recycler_view);
        // Horizontal, not reversed.
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        final AmbianceAdapter adapter = new SimpleChoiceAdapter(this);
        rv.setAdapter(adapter);

        FlowManager.getInstance().getCurrentFlow().observe(this, new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {
                // A null flow is ignored. A flow without flowContent leaves the title unchanged
                // and loads nothing, so the list stays empty.
                if (flow == null) {
                    return;
                }

                if (flow.flowContent != null) {
                    titleView.setText(String.format("你完成了【%s】", flow.flowContent.title));
                    // Runs on every emission that has content, so a re-published flow reloads the
                    // ambiances.
                    viewModel.loadAmbiances(flow.id);
                }
            }
        });

        viewModel.getAmbiances().observe(this, new Observer<List<Ambiance>>() {
            @Override
            public void onChanged(List<Ambiance> ambiances) {
                // Each emission replaces the adapter's whole item list.
                adapter.setItems(ambiances);
            }
        });

        // Started only in onCreate, so a recreated activity replays the entire sequence.
        startAnimations();

        // The event fires only if a flow exists when the activity is created. Later emissions are
        // not logged.
        if (FlowManager.getInstance().getCurrentFlow().getValue() != null) {
            Map<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("device_id", DeviceInfo.getDeviceId(this));
            analyticsMap.put("flow_id", ((Flow) FlowManager.getInstance().getCurrentFlow().getValue()).id + "");
            AnalyticsHelper.onEventWithParams(this, "flow_done", analyticsMap);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached with previewing set only when the activity is destroyed after an ambiance tap
        // but before the next onResume.
        if (viewModel.previewing) {
            FlowManager.getInstance().markConsumed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the preview flag so a normal destroy after returning from preview does not call
        // markConsumed again.
        viewModel.previewing = false;
    }

    /**
     * Timeline in milliseconds after onCreate: background 0–200, top icon 200–680, bottom icon
     * 680–1150, scale icon 800–1200, label and title 1040–1480, icon1 1160–2360, icon3 1360–2560,
     * icon2 1560–2760, then thanks and list 2520–3000.
     */
    public void startAnimations() {
        View bgView;
        ImageView topIcon;
        ImageView bottomIcon;

        bgView = findViewById(R.id.round);
        topIcon = findViewById(R.id.top);
        bottomIcon = findViewById(R.id.bottom);

        View label = findViewById(R.id.label);
        View title = findViewById(R.id.title);
        View thanks = findViewById(R.id.thanks);
        RecyclerView rv = findViewById(R.id.recycler_view);

        // 背景动画，放大
        bgView.setScaleX(0.0f);
        // Starts at zero scale so the background grows out from its pivot over 200 ms.
        bgView.setScaleY(0.0f);
        bgView
                .animate()
                .setDuration(200)
                .scaleX(1)
                .scaleY(1)
                .start();

        // 顶部图标，从上至下滑落，透明度渐变
        topIcon.setTranslationY(-dp(253.0f));
        // The top icon starts 253 dp above its place and fully transparent, then falls and fades
        // in together.
        topIcon.setAlpha(0.0f);
        topIcon
                .animate()
                .setStartDelay(withDelay(200))
                .setDuration(480)
                .translationY(0.0f)
                .alpha(1)
                .start();

        // 标签，不动，透明度渐变
        label.setAlpha(0.0f);
        label
                .animate()
                .setStartDelay(withDelay(1040))
                .setDuration(440)
                .alpha(1)
                .start();

        // 标题，不动，透明度渐变
        title.setAlpha(0.0f);
        title
                .animate()
                .setStartDelay(withDelay(1040))
                .setDuration(440)
                .alpha(1)
                .start();

        // 底部图标，从上至下滑落，放大
        bottomIcon.setTranslationY(-dp(103.0f));
        // The bottom icon starts 103 dp above its place at zero scale, so it drops and grows at
        // once.
        bottomIcon.setScaleX(0.0f);
        bottomIcon.setScaleY(0.0f);
        bottomIcon
                .animate()
                .setStartDelay(withDelay(680))
                .setDuration(470)
                .scaleX(1)
                .scaleY(1)
                .translationY(0.0f)
                .start();

        // 缩放图标，弹动
        animateScaleIcon();

        // flowIcon1 动画、飞出来放大
        animateFirstIcon();

        // flowIcon2 动画
        animateSecondIcon();

        // flowIcon3 动画
        animateThirdIcon();

        // 感谢文字，不动，透明度渐变
        thanks.setAlpha(0.0f);
        thanks
                .animate()
                .setStartDelay(withDelay(2520))
                .setDuration(480)
                .alpha(1)
                .start();

        // 列表，开始时显示，透明度渐变
        rv.setVisibility(View.GONE);
        // GONE during the 2520 ms delay keeps the list out of layout and touch. withStartAction
        // makes it visible just as the fade begins.
        rv.setAlpha(0.0f);
        rv
                .animate()
                .setStartDelay(withDelay(2520))
                .setDuration(480)
                .alpha(1.0f)
                .withStartAction(() -> rv.setVisibility(View.VISIBLE))
                .start();

    }

    /**
     * icon1 starts 103 dp right and 114.5 dp down, tilted 28° at zero scale. Over 1200 ms its
     * offset passes (41, 69.5) dp at the 600 ms midpoint and reaches (0, 0). Meanwhile a
     * ViewPropertyAnimator with the same delay scales it to 1 and rotates it to −8°. The two
     * animators drive different properties, so they do not fight.
     */
    public void animateFirstIcon() {
        ImageView firstIcon = findViewById(R.id.icon1);

        firstIcon.setRotation(28);

        firstIcon.setScaleX(0.0f);
        firstIcon.setScaleY(0.0f);
        firstIcon.setTranslationX(dp(103.0f));
        firstIcon.setTranslationY(dp(114.5f));

        Animator xAnimator = ObjectAnimator.ofFloat(firstIcon, "translationX", dp(103.0f), dp(41.0f), 0.0f)
                .setDuration(1200);
        AnimatorSet setX = new AnimatorSet();
        setX.playSequentially(xAnimator);

        Animator yAnimator = ObjectAnimator.ofFloat(firstIcon, "translationY", dp(114.5f), dp(69.5f), 0.0f)
                .setDuration(1200);
        AnimatorSet setY = new AnimatorSet();
        setY.playSequentially(yAnimator);

        AnimatorSet together = new AnimatorSet();
        // Both single-animator sets play together under one start delay.
        together.playTogether(setX, setY);
        together.setStartDelay(withDelay(1160));
        together.start();

        firstIcon.animate()
                .setStartDelay(withDelay(1160))
                .setDuration(1200)
                .scaleX(1)
                .scaleY(1)
                .rotation(-8)
                .start();
    }

    /**
     * Six evenly spaced keyframes over 400 ms place a value every 80 ms: 0, 0.33, 0.67, then 1.0
     * at 240 ms, then 0.93, settling at 0.8. This gives the icon an overshoot bounce. Its 800 ms
     * delay is the only start delay here not passed through withDelay.
     */
    public void animateScaleIcon() {
        ImageView scaleIcon = findViewById(R.id.scale_icon);

        scaleIcon.setScaleY(0.0f);
        scaleIcon.setScaleY(0.0f);
        Animator xAnimator = ObjectAnimator.ofFloat(scaleIcon, "scaleX", 0.0f, 0.33f, 0.67f, 1.0f, 0.93f, 0.8f).setDuration(400);
        Animator yAnimator = ObjectAnimator.ofFloat(scaleIcon, "scaleY", 0.0f, 0.33f, 0.67f, 1.0f, 0.93f, 0.8f).setDuration(400);
        AnimatorSet together = new AnimatorSet();
        together.playTogether(xAnimator, yAnimator);
        together.setStartDelay(800);
        together.start();
    }

    /**
     * icon2 starts 70 dp right and 121.5 dp down, tilted 33°. It passes (33, 62) dp at the
     * midpoint and ends upright at −3° with full scale, starting at 1560 ms.
     */
    public void animateSecondIcon() {
        ImageView secondIcon = findViewById(R.id.icon2);

        secondIcon.setRotation(33);

        secondIcon.setScaleX(0.0f);
        secondIcon.setScaleY(0.0f);
        secondIcon.setTranslationX(dp(70.0f));
        secondIcon.setTranslationY(dp(121.5f));

        Animator xAnimator = ObjectAnimator.ofFloat(secondIcon, "translationX", dp(70.0f), dp(33.0f), 0.0f)
                .setDuration(1200);
        AnimatorSet setX = new AnimatorSet();
        setX.playSequentially(xAnimator);

        Animator yAnimator = ObjectAnimator.ofFloat(secondIcon, "translationY", dp(121.5f), dp(62.0f), 0.0f)
                .setDuration(1200);
        AnimatorSet setY = new AnimatorSet();
        setY.playSequentially(yAnimator);

        AnimatorSet together = new AnimatorSet();
        together.playTogether(setX, setY);
        together.setStartDelay(withDelay(1560));
        together.start();

        secondIcon.animate()
                .setStartDelay(withDelay(1560))
                .setDuration(1200)
                .scaleX(1)
                .scaleY(1)
                .rotation(-3)
                .start();
    }

    /**
     * icon3 comes from the left, starting at (−125.5, 177.5) dp and tilted −24°. It passes (−42,
     * 99) dp and ends at −3°, scaled to 0.87 instead of 1.
     */
    public void animateThirdIcon() {


        ImageView thirdIcon = findViewById(R.id.icon3);

        thirdIcon.setRotation(-24);

        thirdIcon.setScaleX(0.0f);
        thirdIcon.setScaleY(0.0f);
        thirdIcon.setTranslationX(dp(-125.5f));
        thirdIcon.setTranslationY(dp(177.5f));

        Animator xAnimator = ObjectAnimator.ofFloat(thirdIcon, "translationX", dp(-125.5f), dp(-42.0f), 0.0f)
                .setDuration(1200);
        AnimatorSet setX = new AnimatorSet();
        setX.playSequentially(xAnimator);

        Animator yAnimator = ObjectAnimator.ofFloat(thirdIcon, "translationY", dp(177.5f), dp(99.0f), 0.0f)
                .setDuration(1200);
        AnimatorSet setY = new AnimatorSet();
        setY.playSequentially(yAnimator);

        AnimatorSet together = new AnimatorSet();
        together.playTogether(setX, setY);
        together.setStartDelay(withDelay(1360));
        together.start();

        thirdIcon.animate()
                .setStartDelay(withDelay(1360))
                .setDuration(1200)
                .scaleX(0.87f)
                .scaleY(0.87f)
                .rotation(-3)
                .start();
    }

    /**
     * Converts density-independent units to pixels for this activity through DensityUtils, so the
     * travel distances above scale with screen density.
     */
    public float dp(float dp) {
        return DensityUtils.dpToPx(this, dp);
    }

    /**
     * Returns its argument unchanged. The staged start delays pass through here, except the scale
     * icon's fixed 800 ms.
     */
    public long withDelay(long delay) {
        return delay;
    }

}
