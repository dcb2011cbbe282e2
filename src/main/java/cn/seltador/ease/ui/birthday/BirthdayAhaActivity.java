/*
 * Shows a birthday celebration screen that plays a timed entrance animation and opens a share
 * sheet from its share button. onCreate gets the StatusViewModel, sets the close icon and share
 * click handler, then calls playAnimations. playAnimations starts every animation at once and
 * staggers them only by start delays: the text fade, the gift bounce with its background fade, six
 * icon pop-ins, and last the share button fade. The activity uses a fade transition both on entry
 * and on finish, and onResume reloads the view model each time the screen returns to the
 * foreground.
 */
package cn.seltador.ease.ui.birthday;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;

import app.status.StatusViewModel;
import app.util.DensityUtils;

public class BirthdayAhaActivity extends BaseActivity {

    public StatusViewModel viewModel;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the application
     * context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BirthdayAhaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Called straight after super.finish() so the closing transition is replaced by a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_birthday_aha;
    }

    // 分享触发方法
    private void onShareClicked(View v) {
        // Opens the bottom sheet through this activity's support fragment manager, so the sheet
        // belongs to this screen.
        ShareLinkSheetFragment.showShareSheet(getSupportFragmentManager());
    }

    // dp 转换为像素
    public float dpToPx(float dp) {
        // Converts using this activity's display density; the gift bounce offsets are given in dp
        // and go through here.
        return DensityUtils.dpToPx(this, dp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // Placed right after super.onCreate so the entering transition is a fade, matching
        // finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // 分享入口
        View shareView = findViewById(R.id.shareView);
        // The toolbar is inherited from BaseActivity; its navigation icon is swapped for a white
        // close icon.
        toolbar.setNavigationIcon(R.drawable.ic_tb_close_white);
        shareView.setOnClickListener(this::onShareClicked);
        
        // 初始化动画
        playAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on first show and again whenever the user comes back, for example
        // from an external share app.
        viewModel.reload();
    }

    public void playAnimations() {
        fadeInTexts();
        animateGiftIcon();
        animateGiftFade();
        // The delays pair by index with the icons. Icons 1 and 3 start at 930 ms, icon 5 at 1160
        // ms, and icons 2, 4 and 6 at 1500 ms. Each pop-in lasts 800 ms, so the last one ends at
        // 2300 ms, exactly when fadeInButton's delay runs out.
        long[] delays = {930, 1500, 930, 1500, 1160, 1500};
        int[] icons = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
        
        // The bound 6 must match the length of both arrays above.
        for (int i = 0; i < 6; i++) {
            View icon = findViewById(icons[i]);
            animateScaleIn(icon, delays[i], 800);
        }
        fadeInButton();
    }
    
    public void animateScaleIn(View view, long delay, long duration) {
        // Scale is zeroed right away so the view stays invisible during the start delay. Resetting
        // translation to 0 also animates any offset back to the layout position.
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate()
            .setStartDelay(delay)
            .scaleX(1f)
            .scaleY(1f)
            .translationX(0)
            .translationY(0)
            .setDuration(duration)
            .start();
    }
    
    /**
     * ObjectAnimator spaces keyframes evenly, at 0, 257, 513 and 770 ms. The icon grows 0 → 0.6 →
     * 1.2 → 1 while it rises from 100.6 dp below its place, to 26 dp below, to 48.5 dp above, then
     * settles. With the 530 ms delay it runs from 530 to 1300 ms.
     */
    public void animateGiftIcon() {
        ImageView image = (ImageView) findViewById(R.id.giftIconWelcome);
        image.setScaleX(0f);
        image.setScaleY(0f);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 0f, 0.6f, 1.2f, 1f).setDuration(770);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 0f, 0.6f, 1.2f, 1f).setDuration(770);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(image, "translationY",
                dpToPx(100.6f), dpToPx(26f), dpToPx(-48.5f), 0).setDuration(770);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, translateY);
        set.setStartDelay(530);
        set.start();
        // 摇摆动画
        image.setRotation(9f);
        ObjectAnimator shake = ObjectAnimator.ofFloat(image, "rotation", 9f, -8f, 9f, 0).setDuration(600);
        shake.setStartDelay(700);
        shake.start();
    }

    /**
     * Uses the same 530 ms delay and 770 ms length as animateGiftIcon, so this background grows in
     * step with the gift. Its scale holds at 0.8 through the middle third while its alpha keeps
     * rising, 0.16 → 0.33 → 1.
     */
    public void animateGiftFade() {
        ImageView image = (ImageView) findViewById(R.id.giftIconWelcomeBeg);
        // Starting alpha and scale are applied before the set runs so nothing shows during the
        // delay.
        image.setAlpha(0f);
        image.setScaleY(0f);
        image.setScaleY(0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 0f, 0.8f, 0.8f, 1f).setDuration(770L);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 0f, 0.8f, 0.8f, 1f).setDuration(770L);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(image, "alpha", 0f, 0.16f, 0.33f, 1f).setDuration(770L);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, alpha);
        set.setStartDelay(530);
        set.start();
    }

    /**
     * Title and description both fade in linearly over 260 ms with no delay, so they are the first
     * things visible.
     */
    public void fadeInTexts() {
        View title = findViewById(R.id.tipContent);
        title.setAlpha(0f);
        title.animate().alpha(1f).setDuration(260).setInterpolator(new LinearInterpolator()).start();

        View subtitle = findViewById(R.id.tipDescription);
        subtitle.setAlpha(0f);
        subtitle.animate().alpha(1f).setDuration(260).setInterpolator(new LinearInterpolator()).start();
    }

    public void fadeInButton() {
        View shareButton = findViewById(R.id.shareView);
        shareButton.setAlpha(0f);
        // Alpha is zeroed first so there is no flash. withStartAction makes the view VISIBLE only
        // when the fade actually begins after 2300 ms, once the icon pop-ins have ended.
        shareButton.animate().setStartDelay(2300).alpha(1f).setDuration(260).withStartAction(() -> shareButton.setVisibility(View.VISIBLE)).start();
    }
}
