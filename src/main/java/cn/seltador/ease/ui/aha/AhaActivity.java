/*
 * Full-screen activity for one VoiceContent and playback position. It loads a share record through
 * ShareViewModel and lets the user share its image to the share_friends or share_wx targets, or
 * save it. onCreate reads the intent and finishes at once if there is no content. Otherwise it
 * wires LiveData observers: AhaBeanObserver fills the title and images, the loading flag slides a
 * share sheet and overlay in and out, share requests go out through IWXAPI, and count results show
 * a toast. onPostCreate marks AhaRecordManager finished and pauses FlowManager playback, and
 * onDestroy undoes both. Content mode from RestrictManager hides the title, share bar and bounce
 * button, and may show a mute toggle.
 */
package cn.seltador.ease.ui.aha;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.mood.CheckInActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.AhaRecordManager;
import app.state.AmbianceSettingsStore;
import app.state.FlowManager;
import app.state.RestrictManager;
import app.state.UserSession;
import app.share.viewmodel.ShareViewModel;
import app.share2.ShareMenuAdapter;
import app.mood.ui.MoodCalendarViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AhaActivity extends BaseActivity implements ShareMenuAdapter.OnShareClickListener {

    /**
     * Intent extra keys shared by the two start methods and onCreate.
     */
    private static final String KEY_POSITION = "position";
    private static final String KEY_VOICE = "voice";
    private static final String KEY_fromHome = "fromHome";
    /**
     * Scoped to this activity. It holds the loading flag, the share record and the share and count
     * results that the observers below read.
     */
    public ShareViewModel ahaViewModel;
    public VoiceContent voiceContent;
    public View shareBar;
    /**
     * Playback position passed to initRecord. startStory fixes it at 100, and a missing extra
     * reads as 0.
     */
    public long position;
    public ShareMenuAdapter shareAdapter;
    /**
     * Used here only for mood checks: checkMoodExists in onResume and isMoodChecked in
     * onBackPressed.
     */
    public MoodCalendarViewModel vipViewModel;
    /**
     * Created on the first successful share request and reused after that.
     */
    public IWXAPI wxApi;
    /**
     * The bounce-animated container. Outside content mode it is shown only while the share flag is
     * set.
     */
    public View animatedView;
    /**
     * Kept so onDestroy can cancel the animation, which repeats forever.
     */
    private ObjectAnimator bounceAnimator;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context, VoiceContent voiceContent, long position) {
        Intent intent = new Intent(context, AhaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_VOICE, (Serializable) voiceContent);
        intent.putExtra(KEY_fromHome, false);
        context.startActivity(intent);
    }
    /**
     * Builds a VoiceContent with only its type set to STORY, and passes a fixed position of 100.
     */
    public static void startStory(Context context,boolean fromHome) {
        VoiceContent aha = new VoiceContent();
        aha.type = "STORY";
        Intent intent = new Intent(context, AhaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_POSITION, 100L);
        intent.putExtra(KEY_VOICE, (Serializable) aha);
        intent.putExtra(KEY_fromHome, fromHome);
        context.startActivity(intent);
    }

    @Override
    public void onShareClick(int id) {
        // The same four analytics params are built in onClickShare and onOptionsItemSelected.
        Map<String, String> params = new HashMap<>();
        params.put("media_id", voiceContent.id + "");
        params.put("member_id", UserSession.getInstance().getMemberId() + "");
        params.put("is_vip", UserSession.getInstance().isVip() + "");
        params.put("is_pay_vip", UserSession.getInstance().isPayVip() + "");

        // type names the action in the log line. An unmatched id is logged as unknown, and the
        // second switch then does nothing.
        String type = "unknown";
        switch (id) {
            case R.id.share_friends:
                type = "share_de_friends";
                break;
            case R.id.share_wx:
                type = "share_de_weixin";
                break;
            case R.id.share_save:
                type = "share_download";
                break;
            default:
                // do nothing
                break;
        }
        try {
            // If serialization throws, the log line is not sent and params gets no detail key, but
            // the analytics event below still fires.
            ObjectMapper mapper = new ObjectMapper();
            String paramsJson = mapper.writeValueAsString(params);
            String detail_json = "action=" + type + ", content=de" +
                    ", isPayVip=" + UserSession.getInstance().isPayVip() +
                    ", isVip=" + UserSession.getInstance().isVip() +
                    ", mediaId=" + voiceContent.id +
                    ", memberId=" + UserSession.getInstance().getMemberId();

            SendLogWorker.sendLog("shareStatus", detail_json);
            // The detail key is added after the JSON is built, so the JSON holds only the four
            // base params.
            params.put("detail", paramsJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // The boolean passed to share() picks the target: true for share_friends, false for
        // share_wx.
        switch (id) {
            // 朋友圈
            case R.id.share_friends:
                AnalyticsHelper.onEventWithParams(this, "share_de_friends", params);
                ahaViewModel.share(this, true);
                break;
            // 微信好友
            case R.id.share_wx:
                AnalyticsHelper.onEventWithParams(this, "share_de_weixin", params);
                ahaViewModel.share(this,false);
                break;
            case R.id.share_save:
                AnalyticsHelper.onEventWithParams(this, "share_download", params);
                // Saving goes through shareImage, which onRequestPermissionsResult also calls once
                // request 100 is granted.
                ahaViewModel.shareImage(this);
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aha;
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied on every finish, matching the one set in onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share sheet, so it takes a second press to leave the screen.
        if (ahaViewModel.isLoading()) {
            ahaViewModel.resetLoading();
            return;
        }
        // Before leaving, the user is sent to check-in when four things hold: no mood record is
        // loaded, the user may check in (logged in, or guests allowed), clock-in notifications are
        // on, and no mood has been checked. For example, a logged-in user with notifications on
        // and no record goes to CheckInActivity.
        if (
                ahaViewModel.getMoodRecord().getValue()==null
                        && (UserSession.getInstance().isLoggedIn() || RestrictManager.getInstance().allowsGuestCheckIn())
                        && AmbianceSettingsStore.getInstance().isClockInNotification()
                        && !vipViewModel.isMoodChecked()) {
            // finish() here skips the FlowManager resume below, though onDestroy still unpauses
            // playback.
            CheckInActivity.startWithOptions(this,false,true,true);
            finish();
            return;
        }
        // Undoes the pause from onPostCreate and restarts fetching before the default back
        // handling finishes the activity.
        FlowManager.getInstance().setPlaybackPaused(false);
        FlowManager.getInstance().resumeFetch();
        super.onBackPressed();
    }

    /**
     * This logs the same share_de_click event and calls startLoading() exactly as the menu_share
     * item does. Keep the two in step.
     */
    public void onClickShare(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("media_id", voiceContent.id + "");
        params.put("member_id", UserSession.getInstance().getMemberId() + "");
        params.put("is_vip", UserSession.getInstance().isVip() + "");
        params.put("is_pay_vip", UserSession.getInstance().isPayVip() + "");
        try {
            ObjectMapper mapper = new ObjectMapper();
            String paramsJson = mapper.writeValueAsString(params);

            String detail_json = "action=share_de_click, content=de" +
                    ", isPayVip=" + UserSession.getInstance().isPayVip() +
                    ", isVip=" + UserSession.getInstance().isVip() +
                    ", mediaId=" + voiceContent.id +
                    ", memberId=" + UserSession.getInstance().getMemberId();

            SendLogWorker.sendLog("shareStatus", detail_json);
            params.put("detail", paramsJson);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.onEventWithParams(this, "share_de_click", params);
        // The loading observer set up in onCreate then slides the share sheet in.
        ahaViewModel.startLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves voiceContent null, and the activity then finishes below
            // before any view model is created.
            voiceContent = (VoiceContent) intent.getSerializableExtra(KEY_VOICE);
            position = intent.getLongExtra(KEY_POSITION, 0);
        }
        //动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Without content nothing below is set up, and later steps dereference voiceContent and
        // the view models.
        if (voiceContent == null) {
            finish();
            return;
        }
        vipViewModel = new ViewModelProvider(this).get(MoodCalendarViewModel.class);
        ahaViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        // The record is keyed by content id and playback position.
        ahaViewModel.initRecord(voiceContent.id, position);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        animatedView = findViewById(R.id.aha_find_aha_btn_container);
        shareBar = findViewById(R.id.share_actionbar);

        final View overlay = findViewById(R.id.overlay);
        final View sheet = findViewById(R.id.sheet);
        TextView titleView = findViewById(R.id.titleView);
        ImageView imageView = findViewById(R.id.image_share_text);
        ImageView logoView = findViewById(R.id.image_share_logo);
        RecyclerView list = findViewById(R.id.list);

        // Three columns. The spacing decoration below uses the same span count of 3 with an 8dp
        // gap.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        // Share targets come from an array of ids, which are copied out before the TypedArray is
        // recycled.
        TypedArray actions = getResources().obtainTypedArray(R.array.share_channels_download);
        int[] actionIds = new int[actions.length()];
        for (int i = 0; i < actionIds.length; i++) {
            actionIds[i] = actions.getResourceId(i, 0);
        }
        actions.recycle();
        shareAdapter = new ShareMenuAdapter(actionIds, this);
        list.setAdapter(shareAdapter);

        list.addItemDecoration(new com.luck.picture.lib.decoration.GridSpacingItemDecoration(3, com.luck.picture.lib.tools.ScreenUtils.dip2px(this, 8.0F), false));
        // AhaBeanObserver fills the views and refreshes the menu and share bar each time the
        // record changes.
        ahaViewModel.getAha().observe(this, new AhaBeanObserver(this, titleView, imageView, logoView));
        ahaViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // A null value counts as not loading, which hides the sheet.
                if (isLoading != null && isLoading) {
                    overlay.setVisibility(View.VISIBLE);
                    overlay.setAlpha(0);
                    overlay.animate()
                            .setDuration(300)
                            .alpha(1)
                            .start();
                    // The sheet starts off-screen, below by its own height. Before its first
                    // layout that height is 0, so 186dp is used instead.
                    sheet.setTranslationY(sheet.getHeight() == 0 ?
                            DensityUtils.dpToPx(AhaActivity.this, 186) : sheet.getHeight());
                    sheet.animate()
                            .setDuration(300)
                            .translationY(0)
                            .start();
                } else {
                    overlay.animate()
                            .setDuration(300)
                            .alpha(0)
                            .start();
                    // The overlay is set to GONE only when the slide-out ends, so its fade stays
                    // visible. It remains GONE until the next load.
                    sheet.animate()
                            .setDuration(300)
                            .translationY(sheet.getHeight())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    overlay.setVisibility(View.GONE);
                                }
                            })
                            .start();
                }
            }
        });
        ahaViewModel.getShareResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // Only success closes the sheet. On failure it stays open and shows an error
                    // toast.
                    ahaViewModel.resetLoading();
                    ToastUtils.makeToast(AhaActivity.this, R.string.aha_share_complete, Toast.LENGTH_SHORT).show();
                } else {
                    result.showErrorToast(AhaActivity.this);
                }
            }
        });
        ahaViewModel.getShareRequest().observe(this, new Observer<Result<SendMessageToWX.Req>>() {
            @Override
            public void onChanged(Result<SendMessageToWX.Req> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // The API object is built and registered once, on the first successful
                    // request, then reused.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(AhaActivity.this, "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                    // Once the request is handed to the SDK, the sheet closes. If the share flag
                    // is set, a count is fetched, and the count observer below handles the result.
                    wxApi.sendReq(result.getData());
                    ahaViewModel.resetLoading();
                    if (ahaViewModel.isAhaFlagSet()) {
                        ahaViewModel.fetchCount();
                    }
                } else {
                    result.showErrorToast(AhaActivity.this);
                }
            }
        });
        ahaViewModel.getReady().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean ready) {
                if (ready != null) {
                    ready.booleanValue();
                }
            }
        });
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay cancels loading, which slides the sheet away.
                ahaViewModel.resetLoading();
            }
        });
        // Sets the share bar from whatever record is already loaded, then starts bouncing the
        // container.
        updateShareVisibility();
        startBounceAnimation();
        ahaViewModel.getAhaFlag().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean ahaFlag) {
                // In content mode the container keeps the INVISIBLE state set at the end of
                // onCreate.
                if (RestrictManager.getInstance().isContentMode()) {
                    return;
                }
                animatedView.setVisibility(ahaViewModel.isAhaFlagSet() ? View.VISIBLE : View.GONE);
            }
        });
        ahaViewModel.getCountResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                // Visibility is recomputed from the flag on every count result, success or
                // failure.
                if (!RestrictManager.getInstance().isContentMode()) {
                    animatedView.setVisibility(ahaViewModel.isAhaFlagSet() ? View.VISIBLE : View.GONE);
                }
                // The returned integer fills the %d in the toast text.
                if (result.isSuccess()) {
                    ToastUtils.makeToastWithText(AhaActivity.this, String.format("恭喜你获得%d天会员", result.getData()), Toast.LENGTH_SHORT).show();
                } else {
                    result.showErrorToast(AhaActivity.this);
                }
            }
        });
        // Content mode overrides the layout. The content view is shown, and the title, share bar
        // and bounce container become INVISIBLE, which keeps their space.
        if (RestrictManager.getInstance().isContentMode()) {
            findViewById(R.id.view_content).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            shareBar.setVisibility(View.INVISIBLE);
            animatedView.setVisibility(View.INVISIBLE);
            if (RestrictManager.getInstance().isMuteButtonEnabled()) {
                ImageView muteBtn = findViewById(R.id.mute_btn);
                muteBtn.setVisibility(View.VISIBLE);
                // The state is logged before the toggle, so the action is "open" when focus was
                // enabled before the tap.
                muteBtn.setOnClickListener(v -> {
                    SendLogWorker.sendLog("muteButtonStatus",
                            "action=" + (AmbianceSettingsStore.getInstance().isFocusEnabled() ? "open" : "close"));
                    AmbianceSettingsStore.getInstance().setFocusEnabled(!AmbianceSettingsStore.getInstance().isFocusEnabled());
                });
                // The icon follows the focus LiveData, so it updates after each toggle. A null
                // value shows ic_icon_show_mute.
                AmbianceSettingsStore.getInstance().getFocusLiveData().observe(getLifecycleOwner(), isMute ->
                        muteBtn.setImageResource(Optional.ofNullable(isMute).orElse(false)
                                ? R.drawable.ic_icon_show_mute_on : R.drawable.ic_icon_show_mute));
            }
        }
    }

    @Override
    public void onDestroy() {
        // bounceAnimator is null if onCreate returned early, hence the check.
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
        }
        // Reverses the flags set in onPostCreate.
        AhaRecordManager.getInstance().setFinished(false);
        FlowManager.getInstance().setPlaybackPaused(false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // 自打点
            Map<String, String> params = new HashMap<>();
            params.put("media_id", voiceContent.id + "");
            params.put("member_id", UserSession.getInstance().getMemberId() + "");
            params.put("is_vip", UserSession.getInstance().isVip() + "");
            params.put("is_pay_vip", UserSession.getInstance().isPayVip() + "");
            try {
                ObjectMapper mapper = new ObjectMapper();
                String paramsJson = mapper.writeValueAsString(params);
                String detail_json = "action=share_de_click, content=de" +
                        ", isPayVip=" + UserSession.getInstance().isPayVip() +
                        ", isVip=" + UserSession.getInstance().isVip() +
                        ", mediaId=" + voiceContent.id +
                        ", memberId=" + UserSession.getInstance().getMemberId();
                SendLogWorker.sendLog("shareStatus", detail_json);
                params.put("detail", paramsJson);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            AnalyticsHelper.onEventWithParams(this, "share_de_click", params);

            ahaViewModel.startLoading();
            // The share item is handled here, and every other item goes to the base class.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart. While this screen is up it marks the record finished,
        // pauses playback and flushes any pending plays.
        AhaRecordManager.getInstance().setFinished(true);
        FlowManager.getInstance().setPlaybackPaused(true);
        FlowManager.getInstance().flushPendingPlays();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu until a record exists. AhaBeanObserver calls
        // invalidateOptionsMenu to run this again.
        if (!ahaViewModel.hasAha()) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        // Only request code 100 is handled as the storage request, and a single granted result is
        // enough. Any other code, or all results denied, shows the failure toast.
        if (requestCode == 100) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
        }
        if (granted) {
            ahaViewModel.shareImage(this);
        } else {
            ToastUtils.makeToast(this, R.string.permission_failed_read_write_storage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mood status is checked again on every resume, so the check-in test in onBackPressed sees
        // current data.
        if (UserSession.getInstance().isLoggedIn() || RestrictManager.getInstance().allowsGuestCheckIn()) {
            vipViewModel.checkMoodExists(true);
        }
        // If a share request was already issued before this resume, scheduleReady is called.
        if (ahaViewModel.getShareRequest().getValue() != null) {
            ahaViewModel.scheduleReady();
        }
    }

    public void updateShareVisibility() {
        // The share bar is hidden until a record exists. Content mode then overrides it with
        // INVISIBLE, which keeps its layout space, unlike GONE.
        int visibility = ahaViewModel.hasAha() ? View.VISIBLE : View.GONE;
        shareBar.setVisibility(visibility);
        if (RestrictManager.getInstance().isContentMode()) {
            shareBar.setVisibility(View.INVISIBLE);
        }
    }

    public void startBounceAnimation() {
        // Moves the container down by 10dp and back, 1160ms each way. It repeats until onDestroy
        // cancels it.
        final float amount = DensityUtils.dpToPx(this, 10);
        ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView,
                "translationY", amount);
        animator.setDuration(1160);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        bounceAnimator = animator;
    }
}
