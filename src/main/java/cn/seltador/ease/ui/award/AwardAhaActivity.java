/*
 * Plays an award celebration screen for the medal code passed in the "code" extra.
 * AwardDetailViewModel supplies the award and claim results, and MedalViewModel supplies share
 * availability and share status. Each award emission fills the icon and texts, picks the share
 * button label, and rebinds the button's click routing. When the user is logged in and the award
 * is granted but unclaimed, the award is claimed automatically. A successful claim refreshes the
 * dashboard. Entrance animations start in onCreate regardless of loading. The infinitely repeating
 * ones are kept in a list and cancelled in onDestroy.
 */
package cn.seltador.ease.ui.award;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.login.LoginActivity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import app.state.DashboardStore;
import app.state.RestrictManager;
import app.state.UserSession;
import app.ui.award.AwardDetailViewModel;
import app.ui.award.MedalViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AwardAhaActivity extends BaseActivity {

    /**
     * Read from the "code" extra. It stays null when there is no intent or no extra, and onCreate
     * then finishes.
     */
    public String awardCode;
    public AwardDetailViewModel viewModel;
    /**
     * Holds only the infinitely repeating animators so onDestroy can cancel them. The one-shot
     * animations end on their own and are not stored.
     */
    private final List<Animator> endlessAnimators = new ArrayList<>();

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context to launch this screen.
     */
    public static void start(Context context, String medalCode) {
        Intent starter = new Intent(context, AwardAhaActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra("code", medalCode);
        context.startActivity(starter);
    }

    /**
     * Applies the same fade used on entry to the exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Cancels the endless loops before the view tree is torn down; otherwise they would keep
     * running against destroyed views.
     */
    @Override
    public void onDestroy() {
        for (Animator animator : endlessAnimators) {
            animator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Both layouts must contain every id looked up in onCreate and the animation methods, since
     * those lookups do not check which layout was inflated.
     */
    @Override
    public int getLayoutId() {
        return RestrictManager.getInstance().isNewStyle() ? R.layout.activity_award_aha_new : R.layout.activity_award_aha;
    }

    /**
     * Provides canShare and the share status used to choose the button label.
     */
    public MedalViewModel shareViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(AwardDetailViewModel.class);
        shareViewModel = new ViewModelProvider(this).get(MedalViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            awardCode = intent.getStringExtra("code");
        }
        KLog.d("Award", awardCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // A missing or empty code finishes at once. The early return keeps observers and
        // animations from being set up.
        if (TextUtils.isEmpty(awardCode)) {
            finish();
            return;
        }
        // Requests the award by code only; the first argument is passed as null.
        viewModel.setAward(null, awardCode);

        TextView shareButton = findViewById(R.id.get_reward);
        // the inherited toolbar field; the local toolbar below is declared afterwards
        toolbar.setNavigationIcon(R.mipmap.ic_close);
        ImageView imageView = findViewById(R.id.award_icon);
        TextView titleTextView = findViewById(R.id.award_title);
        TextView subtitleTextView = findViewById(R.id.award_subtitle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Runs on every award emission, so the texts, label and click listener are rebuilt each
        // time the award changes.
        viewModel.getAward().observe(this, new Observer<Award>() {
            @Override
            public void onChanged(Award award) {
                if (award == null) {
                    return;
                }

                // Claims automatically with true. The manual claim in the click handler passes
                // false.
                if (UserSession.getInstance().isLoggedIn() && award.hadAwarded && !award.hadClaimed) {
                    viewModel.claimAward(true);
                }

                Glide.with(AwardAhaActivity.this).load(award.img).into(imageView);
                titleTextView.setText(award.title);
                // The subtitle is hidden by default and shown only for a new-style, non-well-sleep
                // award. A well-sleep award instead shows its description in the title view, when
                // present, and its title in the toolbar.
                subtitleTextView.setVisibility(View.INVISIBLE);
                if (award.isWellSleep()) {
                    if (!TextUtils.isEmpty(award.description)) {
                        titleTextView.setText(award.description);
                    }
                    toolbar.setTitle(award.title);
                } else if (RestrictManager.getInstance().isNewStyle()) {
                    subtitleTextView.setText(award.description);
                    subtitleTextView.setVisibility(View.VISIBLE);
                }

                // Label precedence: the base label follows hadAwarded; restricted mode or a
                // well-sleep award forces the share label; otherwise canShare with a granted award
                // gives the membership label. For example, granted, unrestricted, not well-sleep
                // and canShare true gives the membership label, while an ungranted award keeps the
                // base label.
                shareButton.setText(award.hadAwarded ? "分享喜悦" : "开心收下");
                if ((RestrictManager.getInstance().isRestricted() || award.isWellSleep()) ) {
                    shareButton.setText("分享喜悦");
                } else if (shareViewModel.canShare() && award.hadAwarded) {
                    shareButton.setText("分享奖章送7天会员");
                }
                // The award is non-null here, so mediaId is its code. A null code maps to
                // "unknown" through Optional.
                SendLogWorker.sendLog("shareStatus","action=show, content=award, isPayVip=" + UserSession.getInstance().isPayVip() + ", isVip=" + UserSession.getInstance().isVip() + ", mediaId="
                        + Optional.ofNullable(award).map(p -> p.code).orElse("unknown") + ", memberId=" + UserSession.getInstance().getMemberId());
                // A new listener replaces the old one on each emission, so it always acts on the
                // latest award.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendLogWorker.sendLog("shareStatus","action=clickShareAward, content=award, isPayVip=" + UserSession.getInstance().isPayVip() + ", isVip=" + UserSession.getInstance().isVip() + ", mediaId="
                                + Optional.ofNullable(award).map(p -> p.code).orElse("unknown") + ", memberId=" + UserSession.getInstance().getMemberId());
                        // Routing order matters: restricted or well-sleep awards open the share
                        // sheet even when logged out. Otherwise a logged-out user goes to login,
                        // an ungranted award is claimed, and a granted one opens the share sheet.
                        if (RestrictManager.getInstance().isRestricted() || award.isWellSleep()) {
                            ShareLinkSheetFragment.showWithFreeCard(getSupportFragmentManager(), award, shareViewModel.canShare());
                        }  else if (!UserSession.getInstance().isLoggedIn()) {
                            LoginActivity.start(AwardAhaActivity.this);
                        } else if (!award.hadAwarded) {
                            viewModel.claimAward(false);
                        } else {
                            ShareLinkSheetFragment.showWithFreeCard(getSupportFragmentManager(), award, shareViewModel.canShare());
                        }
                    }
                });
                // INVISIBLE keeps the button's layout space while hiding it.
                if (RestrictManager.getInstance().isShareHidden()) {
                    shareButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        //分享状态
        shareViewModel.getShareStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSharing) {
                // Reads the latest award rather than a captured one. It applies the same
                // conditions as the label logic, so restricted, well-sleep or ungranted awards
                // keep their label, and a null sharing value changes nothing.
                Award award = viewModel.getAward().getValue();
                if (award != null && award.hadAwarded
                        && !(RestrictManager.getInstance().isRestricted() || award.isWellSleep())) {
                    Optional.ofNullable(isSharing)
                            .ifPresent(sharing -> {
                                if (sharing) {
                                    shareButton.setText("分享奖章送7天会员");
                                } else {
                                    shareButton.setText("分享喜悦");
                                }
                            });
                }
            }
        });

        viewModel.getClaimResult().observe(this, new Observer<Result<Boolean>>() {
            @Override
            public void onChanged(Result<Boolean> booleanResult) {
                // Success refreshes the dashboard so the claimed state shows elsewhere; failure
                // shows the result's error toast.
                if (booleanResult.isSuccess()) {
                    DashboardStore.getInstance().refreshDashboard(false);
                } else {
                    booleanResult.showErrorToast(AwardAhaActivity.this);
                }
            }
        });

        // Starts at once, independent of when the award arrives.
        playEntranceAnimations();
    }

    /**
     * Staggered timeline in milliseconds: the root scales in over 0 to 260, the toolbar fades from
     * 260, the icon scales from 433, the texts fade from 930, the rotating badge fades from 830
     * and loops from 1130, and the pulses begin between 700 and 2230.
     */
    public void playEntranceAnimations() {
        animateRootIn();
        animateToolbar();
        animateScaleIcon();
        fadeInTexts();
        animateRotatingIcon();
        pulseViews();
    }

    //root
    public void animateRootIn() {
        View root = findViewById(R.id.content);
        // Zeroing alpha and scale first makes the root grow from nothing instead of jumping.
        root.setAlpha(0f);
        root.setScaleX(0f);
        root.setScaleY(0f);
        root.animate()
                .setDuration(260)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .start();
    }


    //动画奖章
    public void animateRotatingIcon() {
        View viewById = findViewById(R.id.image_view_rotate);
        viewById.setAlpha(0f);
        // With a single end value, the rotation starts from the view's current angle and turns 360
        // degrees every 5930 ms at constant speed, restarting each turn.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(
                viewById, "rotation", 360f);

        rotate.setRepeatCount(ValueAnimator.INFINITE);
        rotate.setRepeatMode(ValueAnimator.RESTART);

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(5930);
        rotate.setStartDelay(1130);

        rotate.start();
        endlessAnimators.add(rotate);
        // The fade-in starts at 260 + 500 + 70 = 830 ms and lasts 300 ms. It ends at 1130 ms,
        // exactly when the rotation and alpha loops begin, so the two alpha animations do not
        // overlap.
        viewById.animate().setStartDelay((260+500+70)).alpha(1.0f).setDuration(300).start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewById, "alpha", 1.0f, 0.5f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        // Each leg takes 2000 × 0.5 = 1000 ms, so one full dim-and-brighten cycle between 1.0 and
        // 0.5 takes 2000 ms.
        animator.setDuration((int)(2000*0.5));
        animator.setStartDelay(1130);
        animator.start();
        endlessAnimators.add(animator);
    }

    public void animateScaleIcon() {
        ImageView targetChild = findViewById(R.id.award_icon);
        targetChild.setScaleX(0);
        targetChild.setScaleY(0);
        // The keyframes 0, 0.6, 1.2, 1 split the 634 ms into three equal segments of about 211 ms
        // each. This produces an overshoot to 1.2 before settling at full size.
        ObjectAnimator scaleXChild = ObjectAnimator.ofFloat(
                targetChild, "scaleX", 0f, 0.6f, 1.2f, 1f).setDuration(634);
        ObjectAnimator scaleYChild = ObjectAnimator.ofFloat(
                targetChild, "scaleY", 0f, 0.6f, 1.2f, 1f).setDuration(634);
        AnimatorSet backgroundAnimator = new AnimatorSet();
        backgroundAnimator.setInterpolator(new LinearInterpolator());
        backgroundAnimator.playTogether(scaleXChild, scaleYChild);
        // Starts after the root has finished scaling at 260 ms.
        backgroundAnimator.setStartDelay(433);
        backgroundAnimator.start();
    }

    /**
     * The subtitle, title and button all fade together over 400 ms from 930 ms. The subtitle's
     * alpha is animated even when the award observer has made it INVISIBLE.
     */
    public void fadeInTexts() {
        View tv_subtitle = findViewById(R.id.award_subtitle);
        tv_subtitle.setAlpha(0f);
        tv_subtitle.animate()
                .setStartDelay(930)
                .alpha(1f)
                .setDuration(400)
                .start();

        View tv_title = findViewById(R.id.award_title);
        tv_title.setAlpha(0f);
        tv_title.animate()
                .setStartDelay(930)
                .alpha(1f)
                .setDuration(400)
                .start();

        View tv_btn = findViewById(R.id.get_reward);
        tv_btn.setAlpha(0f);
        tv_btn.animate()
                .setStartDelay(930)
                .alpha(1f)
                .setDuration(400)
                .start();
    }

    /**
     * Scale starts at zero so the target stays hidden during its delay. Once running, scale goes
     * between 0.7 and 1 and alpha between 0 and 1, reversing every 634 ms forever. Cancelling the
     * stored set also cancels its children.
     */
    public void pulseView(View target, long startDelay) {
        target.setScaleX(0);
        target.setScaleY(0);

        ObjectAnimator scaleX = ObjectAnimator
                .ofFloat(target, "scaleX", 0.7f, 1f)
                .setDuration(634);
        ObjectAnimator scaleY = ObjectAnimator
                .ofFloat(target, "scaleY", 0.7f, 1f)
                .setDuration(634);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(target, "alpha", 0f, 1f)
                .setDuration(634);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
        alpha.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet backgroundAnimator = new AnimatorSet();
        backgroundAnimator.setInterpolator(new LinearInterpolator());
        backgroundAnimator.playTogether(scaleX, scaleY, alpha);
        backgroundAnimator.setStartDelay(startDelay);
        backgroundAnimator.start();
        endlessAnimators.add(backgroundAnimator);
    }

    /**
     * Pulse pairs 4 and 6 share 1530 ms, and pairs 3 and 8 share 1070 ms, so each pair pulses in
     * step.
     */
    public void pulseViews() {
        pulseView(findViewById(R.id.aha_pulse_1), 1167);
        pulseView(findViewById(R.id.aha_pulse_2), 700);
        pulseView(findViewById(R.id.aha_pulse_3), 1070);
        pulseView(findViewById(R.id.aha_pulse_4), 1530);
        pulseView(findViewById(R.id.aha_pulse_5), 2230);
        pulseView(findViewById(R.id.aha_pulse_6), 1530);
        pulseView(findViewById(R.id.aha_pulse_7), 1267);
        pulseView(findViewById(R.id.aha_pulse_8), 1070);
    }

    public void animateToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        // The toolbar fades in over 273 ms starting at 260 ms, right as the root finishes scaling.
        toolbar.setAlpha(0f);
        toolbar.animate().setStartDelay(260).alpha(1f).setDuration(273).setInterpolator(new LinearInterpolator()).start();
    }

}
