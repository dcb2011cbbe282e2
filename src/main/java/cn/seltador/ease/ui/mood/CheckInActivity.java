/*
 * Runs the mood check-in screen: the user taps a mood icon, ClockInViewModel records it, and the
 * chosen icon animates from the tapped spot into place before the note field appears. Saving the
 * note either calls saveMoodContent directly or, when the share box is ticked and an image URL was
 * loaded, first shares to the WeChat timeline and then saves. A main-thread Handler shows the
 * progress views only when work lasts over 300 ms, and each result observer cancels that pending
 * post. Leaving depends on withOption: with it the playback flow resumes; without it MoodActivity
 * opens with whether the check-in succeeded.
 */
package cn.seltador.ease.ui.mood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.UserSession;
import app.state.FlowManager;
import app.mood.ui.ClockInViewModel;
import app.mood.ui.MoodAdapter;
import app.mood.ui.MoodCalendarViewModel;
import app.recycler.ToastUtils;
import app.util.UiUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

public class CheckInActivity extends BaseActivity
        implements MoodAdapter.ItemClickListener {

    /**
     * Shown by showProgressRunnable and hidden by hideProgress, always together with contentView.
     */
    public View progressView;
    public View contentView;
    public EditText contentEdit;
    public View inputLayer;
    /**
     * Stays hidden until showOptions receives a non-empty image URL.
     */
    public CheckBox shareCheckBox;

    /**
     * Read from the intent extras in onCreate, each defaulting to false when the extra or the
     * intent is absent.
     */
    public boolean bottomIn;
    public boolean fadeIn;
    public boolean withOption;

    /**
     * A plain start with withOption false, so the tips are hidden, the toolbar shows today's date
     * and going back opens MoodActivity.
     */
    public static void start(Context context, boolean bottomIn, boolean fade) {
        startWithOptions(context, bottomIn, fade, false);
    }

    public static void startWithOptions(Context context, boolean bottomIn, boolean fade,
                                        boolean withOption) {
        Intent intent = new Intent(context, CheckInActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bottomIn", bottomIn);
        intent.putExtra("fadeIn", fade);
        intent.putExtra("withOption", withOption);
        context.startActivity(intent);
    }

    /**
     * Set by onIconClick from the tapped mood icon; animateEntrance reads four values: the first
     * two as an on-screen position, the third and fourth halved alongside the result icon's width
     * and height.
     */
    public int[] iconLocation;

    public ClockInViewModel viewModel;

    /**
     * Bound to the main looper so the runnable touches views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_in;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ClockInViewModel.class);
        Intent intent = getIntent();
        if (intent != null) {
            bottomIn = intent.getBooleanExtra("bottomIn", false);
            fadeIn = intent.getBooleanExtra("fadeIn", false);
            withOption = intent.getBooleanExtra("withOption", false);
        }
        // bottomIn takes precedence; fadeIn is used only when bottomIn is false.
        if (bottomIn) {
            overridePendingTransition(R.anim.activity_bottom_fade_in, R.anim.activity_bottom_silence);
        } else if (fadeIn) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        toolbar.setNavigationIcon(R.mipmap.ic_close);

        contentEdit = findViewById(R.id.content_edit);
        inputLayer = findViewById(R.id.input_layer);
        final TextView title = findViewById(R.id.title);
        shareCheckBox = findViewById(R.id.share_check);

        final CheckBox checkBox = findViewById(R.id.checked);
        View tips = findViewById(R.id.tips);
        RecyclerView rv = findViewById(R.id.list);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter(new MoodAdapter(this));
        progressView = findViewById(R.id.progress_bar);
        contentView = findViewById(R.id.content);

        // Clears any result kept by a retained view model so the new observer does not replay an
        // old check-in; every observer here returns early on null.
        viewModel.getClockInResult().setValue(null);
        viewModel.getClockInResult().observe(this, this::handleCheckInResult);

        tips.setVisibility(withOption ? View.VISIBLE : View.GONE);
        // The box is the inverse of the notification setting: checking it turns clock-in
        // notifications off.
        checkBox.setOnCheckedChangeListener((c, checked) ->
                AmbianceSettingsStore.getInstance().setClockInNotification(!checked));
        AmbianceSettingsStore.getInstance().getClockInNotificationLiveData()
                .observe(this, currentAmbiance -> {
                    if (currentAmbiance == null) {
                        return;
                    }
                    boolean check = !currentAmbiance;
                    // Setting the box only when it differs keeps the listener above from writing
                    // the same value back to the store.
                    if (checkBox.isChecked() != check) {
                        checkBox.setChecked(check);
                    }

                });

        UserSession.getInstance().getProfile().observe(this, profile -> {
            // When isMoodTitle is true the layout's own title is kept and the profile greeting is
            // skipped.
            if (RestrictManager.getInstance().isMoodTitle()) {
                return;
            }

            if (profile != null) {
                title.setText(profile.name + "，你好呀！\n" + "记录一下此刻的心情吧");
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilding the menu runs onPrepareOptionsMenu, which hides the done item while
                // the note is empty.
                invalidateOptionsMenu();
            }
        });
        // A successful save leaves through onBackPressed, so the toast and navigation logic there
        // run as for a back press.
        viewModel.getSaveResult().observe(this, result -> {
            if (result == null) {
                return;
            }
            hideProgress();
            if (result.isSuccess()) {
                onBackPressed();
            } else {
                result.showErrorToast(CheckInActivity.this);
            }
        });

        // Whether the share succeeds or fails, the note is then saved with both flags true and the
        // progress delay restarts.
        viewModel.getShareResult().observe(this, result -> {
            if (result == null) {
                return;
            }
            hideProgress();
            if (result.isSuccess()) {
                viewModel.sendToWeChatTimeline(CheckInActivity.this, result.getData());
            } else {
                result.showErrorToast(CheckInActivity.this);
            }
            showProgressDelayed();
            viewModel.saveMoodContent(contentEdit.getText().toString(), true, true);
        });
        viewModel.getImageUrl().observe(this, this::showOptions);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With withOption the toolbar keeps its existing title; otherwise it shows today's date in
        // the pattern below.
        if (!withOption) {
            LocalDate now = LocalDate.now();
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy年M月d日");
            toolbar.setTitle(now.format(format));
        }
    }

    /**
     * The data is the mood index that showResult turns into an icon; errors are shown the same way
     * as in the share sheet.
     */
    private void handleCheckInResult(Result<Integer> result) {
        if (result == null) {
            return;
        }
        hideProgress();

        if (result.isSuccess()) {
            Integer index = result.getData();
            showResult(index);
        } else {
            Result.Error error = (Result.Error) result;
            if (error.getError() instanceof Result.ResException) {
                int resErr = ((Result.ResException) error.getError()).getErrStringRes();
                ToastUtils.makeToast(this, resErr, Toast.LENGTH_LONG).show();
            } else {
                ToastUtils.makeToastWithText(this, error.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fades the progress layout out over 270 ms after a 130 ms delay and sets the icon for the
     * recorded mood.
     */
    public void showResult(Integer index) {
        RecyclerView rv = findViewById(R.id.list);
        View progress_layout = findViewById(R.id.progress_layout);
        final View ivLayout = findViewById(R.id.result_layout);
        final ImageView imageView = findViewById(R.id.result_icon);
        final View tipLayout = findViewById(R.id.result_tip);
        final View tvDesc = findViewById(R.id.result_desc);

        contentView.setVisibility(View.VISIBLE);
        progress_layout.animate().setStartDelay(130)
                .setDuration(270).alpha(0.f).setInterpolator(new LinearInterpolator())
                .withEndAction(() -> progress_layout.setVisibility(View.GONE))
                .start();

        imageView.setImageResource(MoodCalendarViewModel.moodToIconRes(index));
        // INVISIBLE rather than GONE keeps the layout measured, and the posted call runs after
        // layout so the icon's screen position and size are valid.
        ivLayout.setVisibility(View.INVISIBLE);

        ivLayout.post(() -> animateEntrance(ivLayout, imageView, tipLayout, tvDesc, progress_layout));
    }

    private void animateEntrance(View ivLayout, final ImageView imageView, View tipLayout, View tvDesc, View progress_layout) {
        ivLayout.setVisibility(View.VISIBLE);
        // The translation puts the icon's centre over the tapped icon's centre. Example:
        // iconLocation {100, 800, 120, 120}, loc {300, 400}, a 200 by 200 icon: X = 100 - 300 -
        // (100 - 60) = -240, Y = 800 - 400 - (100 - 60) = 360.
        if (iconLocation != null && iconLocation.length >= 4) {
            final int[] loc = new int[2];
            imageView.getLocationOnScreen(loc);

            imageView.setScaleX(0.75f);
            imageView.setScaleY(0.75f);

            imageView.setTranslationX(iconLocation[0] - loc[0] - (imageView.getWidth() / 2.f - iconLocation[2] / 2.f));
            imageView.setTranslationY(iconLocation[1] - loc[1] - (imageView.getHeight() / 2.f - iconLocation[3] / 2.f));
        }

        // startDelayY and startDelayShow are used as the durations of the X and Y moves. With X =
        // -240, the flag is false: 530 ms scale, 570 ms X, 770 ms Y, about 1870 ms, close to the
        // 1860 ms fade-in delay. With a small X offset the flag is true: 530 + 0 + 670 = 1200 ms,
        // matching the 1200 ms delay.
        boolean translateHorizontally = Math.abs(imageView.getTranslationX()) < 50;
        long startDelayY = translateHorizontally ? 0 : 570;
        long startDelayShow = translateHorizontally ? 670 : 770;

        imageView.animate()
                .setDuration(530)
                .scaleX(1.f)
                .scaleY(1.f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        imageView.animate().setDuration(startDelayY)
                                .translationX(0.f).withEndAction(() -> {
                            imageView.animate().setDuration(startDelayShow).translationY(0.f)
                                    .start();
                        }).start();
                    }
                })
                .start();
        tipLayout.setAlpha(0.f);
        tipLayout.animate().setStartDelay(translateHorizontally ? 1200 : 1860).setDuration(200)
                .alpha(1.f).setInterpolator(new LinearInterpolator())
                .start();
        // The description starts one progress-layout height lower and slides up; the keyboard
        // opens only when this animation ends.
        tvDesc.setTranslationY(progress_layout.getHeight());
        tvDesc.setAlpha(0.f);
        tvDesc.animate().setStartDelay(translateHorizontally ? 770 : 1430).setDuration(500)
                .alpha(1.f).translationY(0)
                .withEndAction(this::showKeyboard)
                .start();

                // The note field and input layer fade in on the same delay as the tip, so all
                // three appear together.
                contentEdit.setAlpha(0.f);
                contentEdit.animate().setStartDelay(translateHorizontally ? 1200 : 1860).setDuration(200)
                        .alpha(1.f).setInterpolator(new LinearInterpolator())
                        .start();

                inputLayer.setAlpha(0.f);
                inputLayer.animate().setStartDelay(translateHorizontally ? 1200 : 1860).setDuration(200)
                        .alpha(1.f).setInterpolator(new LinearInterpolator())
                        .start();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses the bottom fade-out exit, whichever entry animation was used.
        overridePendingTransition(R.anim.activity_bottom_silence, R.anim.activity_bottom_fade_out);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the work below only shows a toast or starts the next
        // screen.
        super.onBackPressed();
        if (withOption) {
            Result<Integer> result = viewModel.getClockInResult().getValue();
            if (result != null && result.isSuccess()) {
                ToastUtils.makeToastWithText(this, "已记录今天的心情", Toast.LENGTH_SHORT).show();
            }
        }

        if (withOption) {
            // With withOption the playback flow is resumed instead of opening MoodActivity.
            FlowManager.getInstance().setPlaybackPaused(false);
            FlowManager.getInstance().resumeFetch();
        } else {
            Result<Integer> result = viewModel.getClockInResult().getValue();
            // No check-in result yet counts as not checked in.
            boolean clockIn = result == null ? false : result.isSuccess();
            MoodActivity.start(this, clockIn);
        }
    }

    /**
     * An empty URL leaves the options as they are; nothing here hides them again.
     */
    private void showOptions(String url) {
        if (!TextUtils.isEmpty(url)) {
            inputLayer.setVisibility(View.VISIBLE);
            shareCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the tap location for animateEntrance before clocking in; images load only when
     * isShareMood, otherwise the image URL stays unset and the note is never shared.
     */
    @Override
    public void onIconClick(int res, int[] location) {
        com.socks.library.KLog.d("upload check in type");
        showProgressDelayed();
        this.iconLocation = location;
        viewModel.clockIn(res);
        if (RestrictManager.getInstance().isShareMood()) {
            viewModel.loadMoodImages(res);
        }
    }

    private void showKeyboard() {
        UiUtils.showKeyboard(this, contentEdit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_check_in, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending post keeps the runnable from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(showProgressRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            com.socks.library.KLog.d("done clicked");
            // An empty note is not saved; the click falls through to the superclass.
            if (!TextUtils.isEmpty(contentEdit.getText())) {
                showProgressDelayed();
                boolean shouldShare = shareCheckBox.isChecked();
                String url = Optional.ofNullable(viewModel.getImageUrl().getValue())
                        .orElse(null);
                // Sharing needs both the ticked box and a loaded image URL; otherwise the note is
                // saved with both flags false.
                if (shouldShare && !TextUtils.isEmpty(url)) {
                    viewModel.shareMoodToWeChat(this, contentEdit.getText().toString(), url);
                } else {
                    viewModel.saveMoodContent(contentEdit.getText().toString(), false, false);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean b = super.onPrepareOptionsMenu(menu);
        if (TextUtils.isEmpty(contentEdit.getText())) {
            // The done item is removed while the note is empty and returns after the next
            // invalidateOptionsMenu once text exists.
            menu.removeItem(R.id.action_done);
        }
        return b;
    }

    public void showProgressDelayed() {
        // Removing before posting restarts the 300 ms window on repeated calls, so at most one
        // show is pending.
        handler.removeCallbacks(showProgressRunnable);
        handler.postDelayed(showProgressRunnable, 300L);
    }

    public void hideProgress() {
        handler.removeCallbacks(showProgressRunnable);
        // contentView is hidden here as well; showResult makes it visible again.
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    public boolean isWithOption() {
        return withOption;
    }
}
