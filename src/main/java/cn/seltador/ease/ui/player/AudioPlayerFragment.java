/*
 * Drives the full-screen audio player page. It inflates one of three layouts chosen by
 * RestrictManager flags, wires every control to playback commands in MusicServiceUtils2, and
 * mirrors service state back into the views. State arrives three ways: LiveData from shared view
 * models and singletons, local broadcasts from the playback service handled by PlaybackStatus, and
 * a self-rescheduling ProgressHandler that repaints the seek bar about once a second. A second
 * lifecycle, viewLifecycle, is derived from the view lifecycle and the view model's favorite flag;
 * the playback signals and the count-down and volume pop-ups depend on its state. Setup order
 * matters: onCreateView binds views and observers, onActivityCreated creates the handler, receiver
 * and service binding, and onStart then registers the receiver and schedules the progress loop.
 */
package cn.seltador.ease.ui.player;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.MyAppGlideModule;
import cn.seltador.ease.R;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.FlowContent;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.player.SinglePlayer;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.flow.FlowActivity;
import cn.seltador.ease.ui.flow.FlowDialogFragment;
import cn.seltador.ease.ui.label.LabelActivity;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.playlist.PlaylistsSheetFragment;
import cn.seltador.ease.ui.reader.NewReaderActivity;
import cn.seltador.ease.ui.scenes.ScenesBgWithPickerFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.utils.ViewLifecycleOwner;
import cn.seltador.ease.widget.FadeInTextView;
import cn.seltador.ease.widget.FlowLayout;
import cn.seltador.ease.widget.HostFixedRichText;
import cn.seltador.ease.widget.PlayPauseProgressButton;
import cn.seltador.ease.widget.RepeatButton;
import cn.seltador.ease.widget.RepeatTextView;
import cn.seltador.ease.widget.RepeatingImageButton;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.PageCallbacks;
import app.player.PlayerPanel;
import app.state.ActivationManager;
import app.state.AmbianceSettingsStore;
import app.state.FlowManager;
import app.state.FullscreenState;
import app.state.PlaybackController;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.SleepTimer;
import app.state.UserSession;
import app.recycler.ToastUtils;
import ambiance.ui.AmbianceViewModel;
import app.fm.FmViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.vip2.VipViewModel;
import app.share2.VoicePlayViewModel;
import app.util.AnalyticsHelper;
import app.util.ClickThrottle;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;
import app.util.VolumeObserver;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProviders;

import core.listener.TaskListener;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements ServiceConnection so bindPlaybackService can pass itself as the callback.
 * PanelSlideListener lets the hosting PlayerPanel report expand and collapse changes.
 * PageCallbacks makes onPageShow refresh the UI.
 */
public class AudioPlayerFragment extends BaseFragment implements ServiceConnection, SlidingUpPanelLayout.PanelSlideListener, PageCallbacks {
    public static final String TAG = AudioPlayerFragment.class.getSimpleName();

    /**
     * Inflated without a parent in onCreateView. Every findViewById in bindViews, bindControls and
     * bindRootListeners searches this view, so it must be assigned before any of them runs.
     */
    public ViewGroup rootView;

    /**
     * favorButton opens the add-to-playlist sheet, and its heart icon follows both the pay status
     * and the current voice's collect flag. downloadButton's icon follows the download state, and
     * tryDownload can trigger it programmatically.
     */
    public ImageView favorButton, shareButton, downloadButton, backButton;

    public View playlistButton;

    /**
     * Can be null in layouts that lack a rewind view, which is why every use goes through
     * Optional.ofNullable.
     */
    public ImageView rewindButton;

    /**
     * Can be null like rewindButton. Trial content and disabled controls both turn it off.
     */
    public ImageView fastForwardButton;

    /**
     * Visible only for trial content. Its link opens the VIP center for the current media id.
     */
    public HostFixedRichText trialNotice;

    public RepeatButton repeatButton;

    public RepeatTextView repeatTextView;

    /**
     * progressSeekBar is the draggable bar and works in percent (0 to 100). secondarySeekBar is
     * always disabled. Its width is the reference used to narrow progressSeekBar to the trial
     * window in refreshUi.
     */
    public SeekBar progressSeekBar, secondarySeekBar;

    public TextView elapsedText, durationText;

    public TextView subtitleText, titleText, typeText;

    public View subtitleContainer;

    /**
     * Both views share one click listener. showPlayControls hides timerButton and shows
     * timerButtonAlt whenever it runs.
     */
    public View timerButton, timerButtonAlt;

    /**
     * countDownText shows the sleep-timer countdown or a fixed label. During the timer's final
     * countdown, refreshProgress overwrites it with the time left in the current track.
     */
    public TextView artistText, countDownText;

    public ImageView authorButton;

    public ImageView skipNextButton;

    public View stopButton;

    /**
     * volumePanel and countDownPanel are small pop-ups. isPopupShowing checks both, so only one of
     * them is popped at a time. countDownPanel may be null and is null-checked at every use.
     */
    public View volumeButton, volumePanel, countDownPanel;

    public ImageView coverImage;

    public TextView descriptionText, tipText;

    /**
     * Created in onActivityCreated, registered in onStart and unregistered in onStop. onDestroy
     * tries to unregister it once more.
     */
    public PlaybackStatus playbackReceiver;

    public VoicePlayViewModel playerViewModel;

    public VipViewModel vipViewModel;

    public PlaylistListViewModel playlistViewModel;

    /**
     * Holds a visibility flag that showScenesBackground and hideScenesBackground keep in step with
     * the scene background child fragment.
     */
    public AmbianceViewModel sceneBgController;

    public ImageView avatarImage;

    public View panelToggle;

    /**
     * Bobbing hint started by startTrialHintAnimation. It is visible only for trial content after
     * the view model reports the tally as checked.
     */
    public View trialHint;

    public View lockIcon;

    public View tryBadge, tryBadgeAlt;

    public TextView buyFreeButton, buyVipButton;

    public View promoPanel;

    public View tipsPanel, tipInfo;

    public FadeInTextView fadeText;

    public FrameLayout adContainer;

    public View coverContainer;

    public View flowCard;

    /**
     * Markers at both ends of the seek bar, shown only for trial content.
     */
    public View trialInfoRight, trialInfoLeft;

    /**
     * The overlay that showInfoPanel fades in and toggleInfoPanelHide fades out. The root click
     * handler and several observers toggle it.
     */
    public View infoPanel;

    public VolumeChangedReceiver volumeReceiver;

    public VolumeObserver volumeObserver;

    public AppForegroundListener foregroundReceiver;

    /**
     * A lifecycle driven by hand from onViewLifecycleEvent and the favorite observer. It is reset
     * in each onCreateView so a recreated view starts fresh.
     */
    public ViewLifecycleOwner viewLifecycle = new ViewLifecycleOwner();

    /**
     * Carries hideRunnable and the delayed scene-background hide. onPause and onDestroyView remove
     * all of its callbacks at once.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Starts at 200 ms. bindRootListeners replaces it with the platform's medium animation time
     * before any info-panel fade runs.
     */
    public int animationDuration = 200;

    /**
     * Returned by bindToService and handed back to unbindFromService in onDestroy. It stays null
     * if binding threw.
     */
    public MusicServiceUtils2.ServiceToken serviceToken;

    /**
     * Starts true only when the VIP view model has an activity. The detail observer then ANDs it
     * with the presence of a free card. refreshUi shows buyFreeButton only when this is true and
     * the content blocks play.
     */
    public boolean hasActivity;

    /**
     * May be null when the layout has no play_pause view. Every use checks it first.
     */
    public PlayPauseProgressButton playPauseButton;

    public View controlPanel;

    public View playIconContainer;

    public View playButton;

    /**
     * Created in onActivityCreated. onStart must not run before it exists, because
     * scheduleProgress dereferences it.
     */
    public ProgressHandler progressHandler;

    /**
     * Posted by scheduleHide with getAutoHideDelay when the panel expands. Touches on the toolbar
     * panel and showInfoPanel cancel it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toggleInfoPanelHide();
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Converts percent to milliseconds. For example, progress 40 on a 300000 ms track
                // seeks to 40 * 300000 / 100 = 120000 ms. Only user drags seek, so setProgress
                // calls from refreshProgress do not feed back into the service.
                MusicServiceUtils2.seekTo(progress * MusicServiceUtils2.getDuration() / 100L);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The view model is marked paused for the whole drag and unpaused when the finger
            // lifts.
            playerViewModel.setPaused(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            playerViewModel.setPaused(false);
        }
    };

    /**
     * Reacts to the verified media id. The id must be positive and equal both the service's
     * current id and the controller's current media id, so a signal left over from an earlier
     * track shows nothing. The share pop also needs the view model's current voice.
     */
    public Observer<Long> shareObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long id) {
            if (id == null) {
                return;
            }
            if (id <= 0) {
                return;
            }
            if (id != MusicServiceUtils2.getCurrentId()) {
                return;
            }
            if (id != PlaybackController.getInstance().getCurrentMediaId()) {
                return;
            }
            VoiceContent content = playerViewModel.getCurrentVoice().getValue();
            if (content == null) {
                return;
            }
            SharePopDialogFragment.show(getChildFragmentManager(), content);
        }
    };

    /**
     * Reacts to the prepared signal. It fades the promo panel out and the tips panel in, shows a
     * tip, and replays the tip through fadeText after 3.8 s. When fadeText finishes, the promo
     * panel is restored. It has no id-match check, so any positive id triggers it.
     */
    public Observer<Long> tipObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long id) {
            if (id == null) {
                return;
            }
            if (id <= 0) {
                return;
            }
            showInfoPanel();
            promoPanel.animate().setStartDelay(0).alpha(0).setDuration(200).withEndAction(() -> {
                promoPanel.setVisibility(View.GONE);
            }).start();
            tipsPanel.setAlpha(0);
            tipsPanel.setVisibility(View.VISIBLE);
            tipsPanel.animate().alpha(1).setStartDelay(200).setDuration(500).withEndAction(() -> {
            }).start();
            tipInfo.setVisibility(View.VISIBLE);
            // The tip is chosen by the clock. With 5 tips and millis ending in 1234, the index is
            // 1234 % 5 = 4. An empty tip array would make the modulo divide by zero.
            String tips[] = getResources().getStringArray(R.array.player_tips);
            long millis = System.currentTimeMillis();
            int index = (int) (millis % tips.length);

            String tip = "            " + tips[index];
            tipText.setText(tip);
            final Runnable showTipRunnable = () -> {
                showInfoPanel();
                fadeText.setText(tipText.getText());
                fadeText.setVisibility(View.VISIBLE);
            };
            // The promo fade-out takes 200 ms and the tips fade-in ends at 700 ms, so the fade
            // text starts well after both have settled.
            fadeText.postDelayed(showTipRunnable, 3800);
            fadeText.setListener(new TaskListener() {
                @Override
                public void onFinish() {
                    final Runnable resetRunnable = () -> {
                        promoPanel.setAlpha(0);
                        promoPanel.setVisibility(View.VISIBLE);
                        promoPanel.animate().alpha(1).setStartDelay(200).setDuration(200).withEndAction(() -> {
                        }).start();
                        tipsPanel.animate().alpha(0).setStartDelay(0).setDuration(200).withEndAction(() -> {
                            tipsPanel.setVisibility(View.GONE);
                            tipText.setText("");
                            fadeText.setVisibility(View.GONE);
                        }).start();
                    };
                    // The character count is multiplied by zero, so Math.max always yields 3000
                    // ms. Null text maps to 1 and still gives 3000 ms.
                    tipsPanel.postDelayed(resetRunnable, Math.max(Optional.ofNullable(fadeText.getText())
                            .map(CharSequence::length).orElse(1) * 0L, 3000L));
                }

                @Override
                public void onStart() {
                    final Runnable resetRunnable = () -> {
                        tipInfo.setVisibility(View.INVISIBLE);
                        tipInfo.setAlpha(1.f);
                    };
                    // tipInfo fades to transparent after 1.2 s. The end action hides it and
                    // restores alpha 1, so its next reveal starts opaque.
                    tipInfo.animate().alpha(0).setStartDelay(1200).setDuration(500).withEndAction(resetRunnable).start();
                }
            });
        }
    };

    /**
     * Reacts to the error signal with the same id checks as shareObserver. With a loaded flow, it
     * shows the flow dialog unless the flow is muted or a fetch is in flight. With no flow, it
     * starts a fetch for this id instead.
     */
    public Observer<Long> flowObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long id) {
            if (id == null) {
                return;
            }
            if (id <= 0) {
                return;
            }
            if (id != MusicServiceUtils2.getCurrentId()) {
                return;
            }
            if (id != PlaybackController.getInstance().getCurrentMediaId()) {
                return;
            }
            VoiceContent content = playerViewModel.getCurrentVoice().getValue();
            if (content == null) {
                return;
            }
            Flow flow = FlowManager.getInstance().getCurrentFlow().getValue();
            if (flow != null) {
                if (flow.muted) {
                    return;
                }
                if (FlowManager.getInstance().isFetching()) {
                    return;
                }
                FlowDialogFragment.show(getChildFragmentManager());
            } else {
                FlowManager.getInstance().fetchFlow(id, false, false);
            }
        }
    };

    /**
     * Reacts to the start signal for the current track. It only ever hides the flow card: when
     * there is no flow, no flow content, or the flow is marked hidden.
     */
    public Observer<Long> flowHideObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long id) {
            if (id == null) {
                return;
            }
            if (id <= 0) {
                return;
            }
            if (id != MusicServiceUtils2.getCurrentId()) {
                return;
            }
            if (id != PlaybackController.getInstance().getCurrentMediaId()) {
                return;
            }
            // flowCard is assigned in bindViews. The check covers a signal arriving before that
            // has run.
            if (flowCard == null) {
                return;
            }
            Flow flow = FlowManager.getInstance().getCurrentFlow().getValue();
            if (flow == null || flow.flowContent == null) {
                flowCard.setVisibility(View.GONE);
            } else if (flow.hidden) {
                flowCard.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reacts to the progress signal for the current track. For trial content only, it calls
     * RestrictManager.canUseSpendFeature each time.
     */
    public Observer<Long> trialObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long id) {
            if (id == null) {
                return;
            }
            if (id <= 0) {
                return;
            }
            if (id != MusicServiceUtils2.getCurrentId()) {
                return;
            }
            if (id != PlaybackController.getInstance().getCurrentMediaId()) {
                return;
            }
            boolean isTrial = Optional.ofNullable(MusicServiceUtils2.getCurrentContent()).map(VoiceContent::isTrial).orElse(false);
            if (!isTrial) {
                return;
            }
            RestrictManager.getInstance().canUseSpendFeature();
        }
    };

    /**
     * Builds the view, the derived lifecycle and all observers. bindViews and bindControls run
     * before the PlayerPanel action handler and root listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resetting before ON_CREATE makes each new view start viewLifecycle from scratch, even
        // though the fragment instance and this field outlive the previous view.
        viewLifecycle.reset();
        viewLifecycle.dispatchEvent(Lifecycle.Event.ON_CREATE);

        // Events from getViewLifecycleOwner() are routed through onViewLifecycleEvent instead of going straight into
        // viewLifecycle.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) this::onViewLifecycleEvent);

        viewLifecycle.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
                com.socks.library.KLog.d("panel view life: " + event);
            }
        });

        // FmViewModel, PlaylistListViewModel and AmbianceViewModel are scoped to
        // SessionStoreOwner. The player and VIP view models are scoped to the hosting activity, so
        // they are shared with other fragments there.
        final FmViewModel fmViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(FmViewModel.class);
        playerViewModel = ViewModelProviders.of(getActivity()).get(VoicePlayViewModel.class);
        vipViewModel = new ViewModelProvider(getActivity()).get(VipViewModel.class);
        playlistViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        sceneBgController = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);

        // The player-layout flag takes priority over the banner-ad flag. Any other configuration
        // gets the base layout.
        final int layoutId;
        if (RestrictManager.getInstance().isPlayerLayout()) {
            layoutId = R.layout.fragment_audio_player3;
        } else if (RestrictManager.getInstance().isBannerAd()) {
            layoutId = R.layout.fragment_audio_player2;
        } else {
            layoutId = R.layout.fragment_audio_player;
        }
        // Inflated with a null parent, so the root's own layout attributes are not applied against
        // a container.
        rootView = (ViewGroup) inflater.inflate(layoutId, null);

        // refreshUi, reached from observers registered in both bindViews and bindControls, reads
        // fields set by all three bind methods. The observers only fire once the view lifecycle is
        // started, by which time all three have run.
        bindViews();
        bindControls();
        ((PlayerPanel) getActivity()).setActionHandler(this);

        bindRootListeners();

        // The favorite flag gates viewLifecycle. True drives it to RESUMED and anything else drops
        // it to STOPPED, switching the five signal observers on or off.
        playerViewModel.getFavorite().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean display) {
                final boolean ok = display != null && display;
                viewLifecycle.dispatchEvent(ok ? Lifecycle.Event.ON_RESUME : Lifecycle.Event.ON_STOP);
            }
        });

        // These five signals are observed on viewLifecycle, not on getViewLifecycleOwner(), so they are delivered
        // only while that inner lifecycle is active.
        PlaybackController.getInstance().getVerifiedMediaId().observe(viewLifecycle, shareObserver);
        PlaybackController.getInstance().getPreparedSignal().observe(viewLifecycle, tipObserver);
        PlaybackController.getInstance().getErrorSignal().observe(viewLifecycle, flowObserver);
        PlaybackController.getInstance().getStartSignal().observe(viewLifecycle, flowHideObserver);
        PlaybackController.getInstance().getProgressSignal().observe(viewLifecycle, trialObserver);
        // The volume receiver is registered only when the melody is ducked. onDestroyView unregisters it
        // whenever the field is set.
        if (AmbianceSettingsStore.getInstance().isMelodyDucked()) {
            // Reused across view recreations. onDestroyView unregisters it but keeps the instance.
            if (volumeReceiver == null) {
                volumeReceiver = new VolumeChangedReceiver(this);
            }
            IntentFilter volumeFilter = new IntentFilter("action.ease.system.volume");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(volumeReceiver, volumeFilter);
        }
        // Each play-count change asks for a count-down pop from "bottom". Whether it actually
        // shows depends on isCountDownPop and the guards in popCountDown.
        playerViewModel.getPlayCount().observe(viewLifecycle, number -> {
            if (number == null) {
                return;
            }
            popCountDown("bottom", RestrictManager.getInstance().isCountDownPop());
        });

        // Skipped once the count-down pop has been marked useless, for example after the user
        // opens the count-down sheet.
        if (!RestrictManager.getInstance().isCountDownPopUseless()) {
            if (foregroundReceiver == null) {
                foregroundReceiver = new AppForegroundListener(this);
            }
            IntentFilter appFilter = new IntentFilter("action.ease.app.foreground");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(foregroundReceiver, appFilter);
        }
        // Uses getViewLifecycleOwner, so the time labels follow the control-enabled flag even
        // while viewLifecycle is stopped.
        playerViewModel.getControlEnabled().observe(getViewLifecycleOwner(), display -> updateTitleAlpha(display));
        return rootView;
    }

    /**
     * Tears down what onActivityCreated set up: the progress loop, the service binding and the
     * panel slide listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the progress loop. The receiver registered in onStart is unregistered below.
        progressHandler.removeMessages(REFRESH_PROGRESS);
        // Unbinds only while the service reference exists, then clears the token so it cannot be
        // passed back twice.
        if (MusicServiceUtils2.playbackService != null) {
            MusicServiceUtils2.unbindFromService(serviceToken);
            serviceToken = null;
        }

        ((PlayerPanel) getActivity()).removePanelSlideListener(this);

        // onStop normally unregisters the receiver already, and any failure from this second
        // attempt is ignored.
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackReceiver);
        } catch (final Throwable e) {
        }
    }

    /**
     * Undoes the registrations made in onCreateView and bindViews. The content observer is removed
     * under the same API-level check that added it.
     */
    @Override
    public void onDestroyView() {
        if (volumeReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(volumeReceiver);
        }
        if (foregroundReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(foregroundReceiver);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (volumeObserver != null) {
                final Context context = getContext().getApplicationContext();
                context.getContentResolver().unregisterContentObserver(volumeObserver);
                volumeObserver.unregister();
                volumeObserver = null;
            }
        }
        // Removes hideRunnable and the pending scene-background hide so neither runs against a
        // destroyed view.
        uiHandler.removeCallbacksAndMessages(null);
        ((PlayerPanel) getActivity()).showAction(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Removing callbacks here also drops a pending auto-hide. It is not rescheduled on resume.
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        onMenuRefreshHook();
    }

    /**
     * Empty hook for subclasses, called after the options menu is prepared.
     */
    public void onMenuRefreshHook() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty hook for subclasses, called by PlaybackStatus after each meta change has refreshed the
     * UI.
     */
    public void onMetaChangedHook() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onDestroy. The actions match those PlaybackStatus handles.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.seltador.ease.playstatechanged");
        filter.addAction("cn.seltador.ease.shufflemodechanged");
        filter.addAction("cn.seltador.ease.repeatmodechanged");
        filter.addAction("cn.seltador.ease.metachanged");
        filter.addAction("cn.seltador.ease.refresh");
        filter.addAction("cn.seltador.ease.queuechanged");
        filter.addAction("cn.seltador.ease.lyrics");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playbackReceiver, filter);
        // Paints the progress right away, then queues the next refresh for the delay
        // refreshProgress returns.
        final long next = refreshProgress();
        scheduleProgress(next);

        // Loading stops here and starts again in onStop.
        playPauseButton.stopLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so service broadcasts stop while the fragment is
        // not visible.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackReceiver);
        playPauseButton.startLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scene background shows briefly and hides again 500 ms later. onDestroyView and onPause drop the
        // pending hide.
        showScenesBackground();
        uiHandler.postDelayed(this::hideScenesBackground, 500);
    }

    /**
     * Used by the "download" VIP recovery action. It does nothing and returns false while the
     * panel is expanded or no track is loaded. Otherwise it replays the download button's click,
     * including its VIP checks.
     */
    public final boolean tryDownload() {
        if (((PlayerPanel) getActivity()).isExpanded() || MusicServiceUtils2.getCurrentId() <= 0) {
            return false;
        }
        downloadButton.performClick();
        return true;
    }

    /**
     * Acts only for a VIP with the panel collapsed, a loaded track and playback paused. In that
     * case it toggles play and returns true. Both "buyFree" and "play" recovery actions route
     * here.
     */
    public final boolean tryPlayFree() {
        if (UserSession.getInstance().isVip() && !((PlayerPanel) getActivity()).isExpanded()) {
            if (MusicServiceUtils2.isPlaying() || MusicServiceUtils2.getCurrentId() <= 0) {
                return false;
            }
            MusicServiceUtils2.togglePlayPause();
            return true;
        }
        return false;
    }

    /**
     * refreshUi itself returns early unless the view is at least STARTED.
     */
    @Override
    public void onPageShow() {
        refreshUi();
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Called from onActivityCreated. A failure is only logged, leaving serviceToken null.
     */
    public final void bindPlaybackService() {
        try {
            serviceToken = MusicServiceUtils2.bindToService(getActivity(), this);
            com.socks.library.KLog.debug("player bind service success");
        } catch (final Exception e) {
            e.printStackTrace();
            com.socks.library.KLog.debug("player bind service fail");
        }
    }

    /**
     * Its visible effect is hiding controlPanel when the queue index is 0. refreshProgress shows
     * the panel again once playback runs or the position is past 0. Any exception from the service
     * calls is printed and swallowed.
     */
    public void refreshPlaybackMode() {
        try {
            final int repeatMode = MusicServiceUtils2.getRepeatMode();
            final int index = MusicServiceUtils2.getQueueIndex();
            if (repeatMode != 1) {
                if (MusicServiceUtils2.getShuffleMode() == 0) {
                    MusicServiceUtils2.getQueueCount();
                } else {
                    MusicServiceUtils2.getQueuePosition();
                }
            }
            if (index == 0) {
                controlPanel.setVisibility(View.GONE);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing before posting keeps at most one auto-hide pending, timed from the latest call.
     */
    public void scheduleHide(int delay) {
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.postDelayed(hideRunnable, delay);
    }

    /**
     * Returns 5000 ms in two cases: when the player is allowed and fullscreen is on, or when the
     * short-cover flag is set and fullscreen is off. For example, fullscreen with isPlayerAllowed
     * false and isCoverShort true falls through both checks and returns 10000 ms.
     */
    public int getAutoHideDelay() {

        if (RestrictManager.getInstance().isPlayerAllowed() && FullscreenState.getInstance().isFullscreen()) {
            return 5000;
        }

        if (RestrictManager.getInstance().isCoverShort() && !FullscreenState.getInstance().isFullscreen()) {
            return 5000;
        }

        return 10000;
    }

    /**
     * Sets the flag first, then attaches the picker fragment on first use, or shows it again if it
     * already exists. replace swaps out whatever fragment currently occupies player_content.
     */
    public void showScenesBackground() {
        sceneBgController.setVisible(true);

        final Fragment fragment = getChildFragmentManager().findFragmentByTag(ScenesBgWithPickerFragment.class.getSimpleName());
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.active_sheet_enter, R.anim.active_sheet_exit,
                R.anim.active_sheet_enter, R.anim.active_sheet_exit);
        if (fragment == null) {
            transaction.replace(R.id.player_content, new ScenesBgWithPickerFragment(), ScenesBgWithPickerFragment.class.getSimpleName());
            transaction.commit();
        } else {
            transaction.show(fragment);
            transaction.commit();
        }
    }

    /**
     * The flag is cleared even when no picker fragment exists yet.
     */
    public void hideScenesBackground() {
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(ScenesBgWithPickerFragment.class.getSimpleName());
        if (fragment != null) {
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.active_sheet_enter, R.anim.active_sheet_exit,
                    R.anim.active_sheet_enter, R.anim.active_sheet_exit);
            transaction.hide(fragment);
            transaction.commit();
        }
        sceneBgController.setVisible(false);
    }

    /**
     * Moves trialHint down 10 dp and back forever in 1160 ms legs. It runs from bindViews on every
     * view creation.
     */
    public void startTrialHintAnimation() {
        final float offset = DensityUtils.dpToPx(getContext(), 10.0f);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(trialHint, "translationY", offset).setDuration(1160);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
    }

    /**
     * The only message code ProgressHandler acts on. scheduleProgress uses it to keep one refresh
     * pending.
     */
    static final int REFRESH_PROGRESS = 1;

    /**
     * Repaints progress and returns the delay in ms until the next repaint. It returns 100 ms to
     * poll when there is no service, when paused, or on error. While playing, it aims for just
     * after the next whole second.
     */
    public long refreshProgress() {
        // This is the counterpart to refreshPlaybackMode hiding the panel at queue index 0.
        if (MusicServiceUtils2.isPlaying() || MusicServiceUtils2.getPlaybackPosition() > 0) {
            controlPanel.setVisibility(View.VISIBLE);
        }

        // Disables the controls only when the view model's voice blocks play and is the track the
        // service is on. Re-enabling happens in refreshUi.
        if (playerViewModel.getCurrentVoice().getValue() != null && playerViewModel.getCurrentVoice().getValue().blockPlay() && MusicServiceUtils2.getCurrentId() == playerViewModel.getCurrentVoice().getValue().id) {
            setControlsEnabled(false);
        }

        if (MusicServiceUtils2.playbackService == null) {
            return 100;
        }

        final long passed;
        try {
            final long duration = MusicServiceUtils2.getDuration();
            // The playback position is clamped to the duration. Separately, the seek position is
            // clamped to the buffer position, and that clamped value drives the elapsed label.
            final long pos = Math.min(MusicServiceUtils2.getPlaybackPosition(), duration);
            final long trackDuration = MusicServiceUtils2.getBufferPosition();
            final long trackPos = Math.min(MusicServiceUtils2.getSeekPosition(), trackDuration);

            if (pos >= 0 && duration > 0) {
                updateElapsed(trackPos);

                // During the timer's final countdown, the label shows the time left in this track.
                // For example, a 300000 ms track at 240000 ms passes 60 s to the formatter.
                if (SleepTimer.getInstance().getSleepState().getValue() != null && SleepTimer.getInstance().isFinalCountdown()) {
                    countDownText.setVisibility(View.VISIBLE);
                    countDownText.setText(MusicServiceUtils2.formatDurationCompact(getActivity(), (duration - pos) / 1000L));
                }

                // Percent of the track played. At 90000 ms of 300000 ms, the bar is set to 30.
                final int progress = (int) (pos * 100L / MusicServiceUtils2.getDuration());
                progressSeekBar.setProgress(progress);

                // While paused, the loop keeps polling every 100 ms instead of aligning to
                // seconds.
                if (!MusicServiceUtils2.isPlaying()) {
                    return 100;
                }
                elapsedText.setVisibility(View.VISIBLE);
            } else {
                elapsedText.setText("0:00");
            }
            // Milliseconds past the last whole second. For example, a position of 125400 gives
            // 400.
            passed = pos % 1000L;
        } catch (final Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
            return 100;
        }
        // calculate the number of milliseconds until the next full second, so
        // the counter can be updated at just the right time
        final long remaining = 1000L - passed;
        // With 400 passed, the next refresh is in 600 ms. At 125980 only 20 ms would remain, which
        // is under 25, so it waits 100 ms and lands just after the next second.
        if (remaining < 25) {
            return 100;
        }
        return remaining;
    }

    /**
     * The message is obtained before the pending ones are removed. Since it is not yet queued, it
     * survives removeMessages, leaving exactly one refresh pending.
     */
    public void scheduleProgress(long delayMs) {
        final Message message = progressHandler.obtainMessage(REFRESH_PROGRESS);
        // Remove any pending refreshes
        progressHandler.removeMessages(REFRESH_PROGRESS);
        progressHandler.sendMessageDelayed(message, delayMs);
    }

    /**
     * Translates view lifecycle events into viewLifecycle. ON_START and ON_RESUME pass only once
     * the favorite flag is set, and ON_PAUSE is forwarded as ON_STOP. ON_CREATE, ON_STOP and
     * ON_DESTROY pass through unchanged.
     */
    private void onViewLifecycleEvent(final androidx.lifecycle.LifecycleOwner source, final Lifecycle.Event event) {
        com.socks.library.KLog.d("view life: " + event);
        if (Lifecycle.Event.ON_RESUME.equals(event) || Lifecycle.Event.ON_START.equals(event)) {
            if (!playerViewModel.isFavoriteSet()) {
                return;
            }
        } else if (Lifecycle.Event.ON_PAUSE.equals(event)) {
            viewLifecycle.dispatchEvent(Lifecycle.Event.ON_STOP);
            return;
        }
        viewLifecycle.dispatchEvent(event);
    }

    /**
     * The first full sync once binding completes. It refreshes the buttons, the playback mode and
     * the UI in that order.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        updatePlaybackButtons();
        refreshPlaybackMode();
        refreshUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        com.socks.library.KLog.debug("onServiceDisconnected player");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The service binding, progressHandler and playbackReceiver are all set up here, before onStart
        // schedules progress and registers the receiver, which both need them non-null.
        bindPlaybackService();
        progressHandler = new ProgressHandler(this);
        playbackReceiver = new PlaybackStatus(this);
        ((PlayerPanel) getActivity()).addPanelSlideListener(this);
    }

    /**
     * Syncs every track-dependent view from the service. Work needed only on a track change runs
     * when the view model's voice differs from the service track. The method ends by forcing a
     * progress refresh. Any exception is printed and the rest of the update is skipped.
     */
    public void refreshUi() {
        try {
            // Returns early unless the view lifecycle has reached STARTED. getViewLifecycleOwner
            // throws IllegalStateException when no view exists, which is caught and treated the
            // same way.
            if (!getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
        } catch (IllegalStateException ex) {
            return;
        }
        try {
            titleText.setText(MusicServiceUtils2.getCurrentSubtitle());
            subtitleText.setText(MusicServiceUtils2.getCurrentTitle());
            // The subtitle row stays in the layout but goes invisible when the service title is
            // empty.
            subtitleContainer.setVisibility(TextUtils.isEmpty(MusicServiceUtils2.getCurrentTitle()) ? View.INVISIBLE : View.VISIBLE);

            final String artist = MusicServiceUtils2.getCurrentTitle();
            avatarImage.setVisibility(TextUtils.isEmpty(artist) ? View.INVISIBLE : View.VISIBLE);
            // authorButton copies the avatar's visibility only under the reader-plus flag.
            // Otherwise it is always invisible.
            authorButton.setVisibility(RestrictManager.getInstance().isReaderPlus() ? avatarImage.getVisibility() : View.INVISIBLE);

            // In artist-as-title mode, the avatar and subtitle row are hidden regardless of the
            // checks above.
            if (RestrictManager.getInstance().isArtistAsTitle()) {
                avatarImage.setVisibility(View.INVISIBLE);
                subtitleContainer.setVisibility(View.INVISIBLE);
            }

            final MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
            if (track != null && track.voiceContent != null) {
                final VoiceContent currentVoice = track.voiceContent;
                setControlsEnabled(!currentVoice.blockPlay());

                // The free-card button needs both blocked content and an activity. The VIP button
                // needs only blocked content.
                buyFreeButton.setVisibility(currentVoice.blockPlay() && hasActivity ? View.VISIBLE : View.GONE);
                buyVipButton.setVisibility(currentVoice.blockPlay() ? View.VISIBLE : View.GONE);

                descriptionText.setText(currentVoice.description);
                descriptionText.setVisibility(TextUtils.isEmpty(currentVoice.description) ? View.GONE : View.VISIBLE);

                artistText.setText(getResources().getString(R.string.text_player_artist, currentVoice.authorName));
                // An empty author name makes the label invisible, keeping its space, if there is a
                // description. It makes the label gone if there is none. A non-empty name always
                // shows.
                artistText.setVisibility(TextUtils.isEmpty(currentVoice.authorName) ? (TextUtils.isEmpty(currentVoice.description) ? View.GONE : View.INVISIBLE) : View.VISIBLE);

                if (RestrictManager.getInstance().isArtistAsTitle()) {
                    artistText.setText(MusicServiceUtils2.getCurrentTitle());
                    artistText.setVisibility(TextUtils.isEmpty(MusicServiceUtils2.getCurrentTitle()) ? (TextUtils.isEmpty(currentVoice.description) ? View.GONE : View.INVISIBLE) : View.VISIBLE);
                } else {
                    Glide.with(this).load(currentVoice.getArtistAvatar()).into(avatarImage);
                }

                // True when the view model has no voice or is on a different id than the service
                // track. The cover, type label, pay checks and tallies are therefore reloaded once
                // per track, not on every refresh.
                if (playerViewModel.getCurrentVoice().getValue() == null || playerViewModel.getCurrentVoice().getValue().id != currentVoice.id) {

                    final boolean playTimeSpentOutGradient = RestrictManager.getInstance().isPlayModeSpendOut() && VoicePlayViewModel.isPlayTime();
                    // Without the fallback flag, the gradient placeholder needs play-mode
                    // spend-out plus play time. With the flag, an activation ratio outside its
                    // range also selects it.
                    final boolean gradientCover = RestrictManager.getInstance().isGradientCoverFallback() ? playTimeSpentOutGradient || !ActivationManager.getInstance().isRatioInRange() : playTimeSpentOutGradient;
                    if (gradientCover) {
                        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, currentVoice.getCoverColors());
                        Glide.with(this)
                                .load(currentVoice.getPlayerCover())
                                .placeholder(gradientDrawable)
                                .transition(MyAppGlideModule.transition())
                                .into(coverImage);
                    } else {
                        Glide.with(this).load(currentVoice.getPlayerCover()).into(coverImage);
                    }

                    updateTypeLabel(currentVoice);

                    downloadButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                            (currentVoice.downloaded) ? R.mipmap.ic_download_done2 : R.mipmap.ic_download_new2, null));

                    // The player layout has its own icon set. This overwrites the drawable chosen
                    // just above.
                    if (RestrictManager.getInstance().isPlayerLayout()) {
                        downloadButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(),
                                (currentVoice.downloaded) ? R.mipmap.ic_download_done3 : R.mipmap.ic_download_new3, null));
                    }

                    // Starts the per-track loads in the view model. Their results come back
                    // through the current-voice, pay-status and tally observers registered in
                    // bindViews.
                    playerViewModel.loadCurrentVoice();
                    playerViewModel.checkPay(currentVoice.id);
                    playerViewModel.checkPurchase(currentVoice.id);
                    playerViewModel.loadTally(currentVoice);

                    showInfoPanel();
                    refreshCover(currentVoice.id);
                }
            }

            // The duration label is taken from getBufferPosition, formatted in whole seconds. It
            // is set only when the text changes.
            final long duration = MusicServiceUtils2.getBufferPosition();
            final String durationText = MusicServiceUtils2.formatDurationCompact(getActivity(), duration / 1000L);
            if (!this.durationText.getText().equals(durationText)) {
                this.durationText.setText(durationText);
            }

            final VoiceContent content = MusicServiceUtils2.getCurrentContent();
            final boolean isTrial = content != null && content.isTrial();
            trialNotice.setVisibility(isTrial ? View.VISIBLE : View.INVISIBLE);

            trialInfoLeft.setVisibility(isTrial ? View.VISIBLE : View.GONE);
            trialInfoRight.setVisibility(isTrial ? View.VISIBLE : View.GONE);

            final ConstraintLayout.LayoutParams progressLayoutParams = (ConstraintLayout.LayoutParams) progressSeekBar.getLayoutParams();
            // Margins are reset first, so a non-trial track always gets a full-width bar.
            progressLayoutParams.rightMargin = 0;
            progressLayoutParams.leftMargin = 0;
            if (isTrial && duration > 0) {
                // Maps the trial window onto the bar width minus 32 dp. For example: duration
                // 300000, trial 60000 to 120000, width 1000 px, 32 dp = 96 px. That leaves a span
                // of 904, giving a right margin of 0.6 * 904 = 542 and a left margin of 0.2 * 904
                // = 180.
                progressLayoutParams.rightMargin = (int) (((float) (duration - content.getTrialEnd()) / (float) duration) * (secondarySeekBar.getWidth() - DensityUtils.dpToPx(getContext(), 32)));
                com.socks.library.KLog.d("seek_margin", progressLayoutParams.rightMargin, content.getTrialEnd());
                progressLayoutParams.leftMargin = (int) (((float) (content.getTrialStart()) / (float) duration) * (secondarySeekBar.getWidth() - DensityUtils.dpToPx(getContext(), 32)));
            }
            // Trial content cannot be dragged, and the rewind and forward buttons are disabled
            // with it.
            progressSeekBar.setEnabled(!isTrial);
            progressSeekBar.setLayoutParams(progressLayoutParams);

            Optional.ofNullable(fastForwardButton).ifPresent(view -> view.setEnabled(!isTrial));

            Optional.ofNullable(rewindButton).ifPresent(view -> view.setEnabled(!isTrial));

            trialHint.setVisibility(isTrial && playerViewModel.isTallyChecked() ? View.VISIBLE : View.GONE);
            // The volume button works only for multi-track content or content that mixes
            // background music. An open volume panel is closed when the button becomes disabled.
            volumeButton.setEnabled(content != null && (content.isMultiTrack() || content.shouldMixBgm()));
            if (volumePanel.getVisibility() == View.VISIBLE) {
                volumePanel.setVisibility(!volumeButton.isEnabled() ? View.GONE : View.VISIBLE);
            }
            // A 1 ms delay replaces any pending refresh, so progress repaints right after the
            // labels.
            scheduleProgress(1);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a position in ms, truncated to whole seconds. For example, 125400 is
     * formatted as 125 s.
     */
    public final void updateElapsed(long duration) {
        final String text = MusicServiceUtils2.formatDurationCompact(getActivity(), duration / 1000L);
        elapsedText.setText(text);
    }

    /**
     * Always makes controlPanel visible. Disabling hides the play icon, dims the play button to
     * half alpha and turns off seeking and skipping.
     */
    public void setControlsEnabled(boolean enabled) {
        controlPanel.setVisibility(View.VISIBLE);
        playIconContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        playButton.setEnabled(enabled);
        playButton.setAlpha(enabled ? 1f : 0.5f);
        progressSeekBar.setEnabled(enabled);
        Optional.ofNullable(fastForwardButton).ifPresent(view -> view.setEnabled(enabled));
        Optional.ofNullable(rewindButton).ifPresent(view -> view.setEnabled(enabled));
    }

    /**
     * Runs on service connection. PlaybackStatus repeats parts of it when the play state or repeat
     * mode changes.
     */
    public final void updatePlaybackButtons() {
        if (playPauseButton != null) {
            playPauseButton.getPlayPauseButton().updateIcon();
        }
        // repeatButton is not null-checked, unlike repeatTextView and playPauseButton, so every
        // layout must contain playback_loop.
        repeatButton.refreshPlayMode();
        Optional.ofNullable(repeatTextView).ifPresent(RepeatTextView::refreshPlayMode);
    }

    /**
     * Does nothing in layouts without a cover or ad container. The cover hides when the id differs
     * from the view model's lastUpdateTime. The ad size is computed after layout, once the
     * container has been measured.
     */
    public final void refreshCover(final long id) {
        if (coverContainer == null || adContainer == null) {
            return;
        }
        if (id != playerViewModel.lastUpdateTime) {
            coverContainer.setVisibility(View.INVISIBLE);
        }
        coverContainer.post(this::updateAdSize);
    }

    private void updateAdSize() {
        // The ratio is looked up from the cover container's measured size. A null result hides the
        // ad container entirely.
        final VoicePlayViewModel.AspectRatio ratio = VoicePlayViewModel.findAspectRatio(coverContainer.getWidth(), coverContainer.getHeight());
        if (ratio != null) {
            final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.dimensionRatio = ratio.label;
            com.socks.library.KLog.d("adSizeStatus", "w=" + coverContainer.getWidth() + ",h=" + coverContainer.getHeight() + ", ratio=" + layoutParams.dimensionRatio);
            adContainer.setLayoutParams(layoutParams);
        }
        adContainer.setVisibility(ratio == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the header, cover, side buttons, flow card and tips views. It attaches click listeners
     * and registers most LiveData observers on getViewLifecycleOwner, so they stop with the view.
     */
    public final void bindViews() {
        panelToggle = rootView.findViewById(R.id.expand_collapse_button);
        // The expand/collapse toggle starts visible only in SinglePlayer. Otherwise
        // onPanelStateChanged controls it.
        if (getActivity() instanceof SinglePlayer) {
            panelToggle.setVisibility(View.VISIBLE);
        }

        trialHint = rootView.findViewById(R.id.like_hint);

        titleText = rootView.findViewById(R.id.title);
        subtitleText = rootView.findViewById(R.id.subtitle);
        typeText = rootView.findViewById(R.id.subtitle_1);
        subtitleContainer = rootView.findViewById(R.id.subtitle_container);
        artistText = rootView.findViewById(R.id.artist);
        avatarImage = rootView.findViewById(R.id.avatar);
        authorButton = rootView.findViewById(R.id.author);
        descriptionText = rootView.findViewById(R.id.description);
        coverContainer = rootView.findViewById(R.id.cover_container);
        adContainer = rootView.findViewById(R.id.adContainer);
        coverImage = rootView.findViewById(R.id.cover);

        skipNextButton = rootView.findViewById(R.id.next);
        stopButton = rootView.findViewById(R.id.stop);
        timerButton = rootView.findViewById(R.id.time);
        timerButtonAlt = rootView.findViewById(R.id.playback_time_alt);
        countDownText = rootView.findViewById(R.id.receiving_coupons_tips);
        tryBadge = rootView.findViewById(R.id.try_badge);
        lockIcon = rootView.findViewById(R.id.lock_icon);
        tryBadgeAlt = rootView.findViewById(R.id.try_badge_alt);

        repeatButton = rootView.findViewById(R.id.playback_loop);
        repeatTextView = rootView.findViewById(R.id.repeat_text);

        playlistButton = rootView.findViewById(R.id.playback_playlist);
        volumeButton = rootView.findViewById(R.id.volume_button);
        volumePanel = rootView.findViewById(R.id.volume_panel);
        countDownPanel = rootView.findViewById(R.id.countdown_panel);

        // With tips closed, alternate icons are used and the hint views become tap targets that
        // close their own pop-up.
        if (RestrictManager.getInstance().isTipsClose()) {
            final ImageView volumeIcon = rootView.findViewById(R.id.volume_icon);
            final ImageView countDownIcon = rootView.findViewById(R.id.countdown_icon);
            final View volumeHint = rootView.findViewById(R.id.volume_hint);
            final View countDownHint = rootView.findViewById(R.id.countdown_hint);

            Optional.ofNullable(volumeIcon).ifPresent(view -> {
                view.setImageResource(R.drawable.player_volume_1);
            });

            Optional.ofNullable(countDownIcon).ifPresent(view -> {
                view.setImageResource(R.mipmap.player_time_1);
            });

            Optional.ofNullable(volumeHint).ifPresent(this::bindHideVolumePanel);

            Optional.ofNullable(countDownHint).ifPresent(this::bindHideCountDownPanel);
        }
        flowCard = rootView.findViewById(R.id.flow_card);
        // The flow card starts hidden on every view creation.
        flowCard.setVisibility(View.GONE);
        final FlowLayout tallyLayout = rootView.findViewById(R.id.tally_list);
        final ImageView flowIcon = rootView.findViewById(R.id.flow_icon);
        final TextView flowTitle = rootView.findViewById(R.id.flow_title);
        final TextView flowProgressText = rootView.findViewById(R.id.flow_count_text);
        final ProgressBar flowProgressBar = rootView.findViewById(R.id.flow_count);
        final View flowCloseButton = rootView.findViewById(R.id.flow_close);
        final TextView flowJoinButton = rootView.findViewById(R.id.join);

        promoPanel = rootView.findViewById(R.id.promo_panel);
        tipsPanel = rootView.findViewById(R.id.tips_panel);
        tipInfo = rootView.findViewById(R.id.tip_info);
        fadeText = rootView.findViewById(R.id.another_discount_tips);
        tipText = rootView.findViewById(R.id.advice_tips);

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click before sending stop to the service through the context.
                SendLogWorker.sendLog("stopStatus", "action=click");
                MusicServiceUtils2.sendStop(getContext());
            }
        });
        // A non-VIP gets the activity's VIP gate, whose callback opens the VIP center from "next".
        // During the sleep timer's final countdown, the remaining time is zeroed before skipping.
        skipNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> {
                        VipCenterActivity.startFrom(getContext(), true, "next");
                        com.socks.library.KLog.d("not vip");
                    });
                    return;
                }
                if (SleepTimer.getInstance().isFinalCountdown()) {
                    SleepTimer.getInstance().setRemainingTime(0);
                }
                MusicServiceUtils2.sendNext(getContext());
            }
        });

        // Shared by both timer buttons. It closes an open count-down pop-up and applies the VIP
        // gate. An unpaid VIP who has used up the count-down allowance is sent to the VIP center
        // instead of the sheet.
        final View.OnClickListener timerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "time_click");
                if (countDownPanel != null && countDownPanel.getVisibility() == View.VISIBLE) {
                    countDownPanel.setVisibility(View.GONE);
                }
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> {
                        VipCenterActivity.startFrom(getContext(), true, "count_down");
                        com.socks.library.KLog.d("not vip");
                    });
                    return;
                }
                if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isCountDownSpendOut()) {
                    VipCenterActivity.startFrom(getContext(), true, "count_down_limit");
                    return;
                }
                showCountDown();
            }
        };
        timerButton.setOnClickListener(timerClickListener);
        timerButtonAlt.setOnClickListener(timerClickListener);

        playlistButton.setOnClickListener(this::onPlaylistClick);
        volumeButton.setOnClickListener(this::onVolumeClick);
        // Registered on the application context. onDestroyView unregisters it from the same context under the
        // same API check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AmbianceSettingsStore.getInstance().isMelodyDucked()) {
                // The observer calls popVolumePanel when system settings change, which includes
                // volume changes. It exists only when the melody is ducked on API 23 and above.
                volumeObserver = new VolumeObserver(getContext(), new Handler(), this::popVolumePanel);
                final Context context = getContext().getApplicationContext();
                context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
            }
        }

        favorButton = rootView.findViewById(R.id.favor);
        if (RestrictManager.getInstance().isLikeIcon()) {
            // The alternate like icon gets 10 dp of padding on every side.
            final int appPaddingSize = DensityUtils.dpToPx(favorButton.getContext(), 10.0f);
            favorButton.setPadding(appPaddingSize, appPaddingSize, appPaddingSize, appPaddingSize);
        }
        favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs and records analytics before any gate runs, so blocked clicks are counted
                // too.
                SendLogWorker.sendLog("favorStatus", "action=click, vip=" + UserSession.getInstance().isPayVip() + ", type=single");
                AnalyticsHelper.onEvent(getContext(), "collection_click");

                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> {
                        VipCenterActivity.startFrom(getContext(), true, "favor");
                        com.socks.library.KLog.d("not vip");
                    });
                    return;
                }

                // An unpaid VIP for whom canUseSpendFeature returns true is sent to the
                // favor_limit VIP page. Only a logged-in user who passes every gate reaches the
                // playlist sheet.
                if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
                    VipCenterActivity.startFrom(getContext(), true, "favor_limit");
                    return;
                }

                if (!UserSession.getInstance().hasProfile()) {
                    LoginActivity.start(getContext());
                    return;
                }
                showPlaylistSheet();
            }
        });
        // A change in either the profile or the device VIP state re-applies the volume reset and
        // button visibility in showPlayControls.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile status) {
                showPlayControls();
            }
        });
        UserSession.getInstance().getDeviceVip().observe(getViewLifecycleOwner(), new Observer<DeviceVipInfo>() {
            @Override
            public void onChanged(DeviceVipInfo status) {
                showPlayControls();
            }
        });
        // Replays a pending "buyFree" action by clicking the free-card button again. Other actions
        // are ignored here.
        UserSession.getInstance().getRecoverAction().getRecoverAction().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String action) {
                if (!TextUtils.isEmpty(action)) {
                    if ("buyFree".equals(action)) {

                        buyFreeButton.performClick();
                    }
                }
            }
        });
        // The VIP recovery channel maps "buyFree" and "play" to tryPlayFree and "download" to
        // tryDownload. Each of these re-checks its own conditions.
        UserSession.getInstance().getVipRecoverAction().getRecoverAction().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String action) {
                if (!TextUtils.isEmpty(action)) {
                    if ("buyFree".equals(action)) {
                        tryPlayFree();
                    } else if ("download".equals(action)) {
                        tryDownload();
                    } else if ("play".equals(action)) {
                        tryPlayFree();
                    }
                }
            }
        });

        // A non-null value is formatted as a countdown. Null shows a fixed label in the player
        // layout. Otherwise it shows a different fixed text when the timer is finishing, or
        // "--:--".
        SleepTimer.getInstance().getCountdown().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long remaining) {
                if (remaining != null) {
                    countDownText.setText(MusicServiceUtils2.formatDurationCompact(getActivity(), remaining));
                } else {
                    if (RestrictManager.getInstance().isPlayerLayout()) {
                        countDownText.setText("定时关闭");
                    } else {
                        if (SleepTimer.getInstance().isFinishing()) {
                            countDownText.setText("自动");
                        } else {
                            countDownText.setText("--:--");
                        }
                    }
                }
            }
        });
        // A positive sleep state shows countDownText. Otherwise the player layout keeps it visible
        // with its fixed label, and other layouts hide it.
        SleepTimer.getInstance().getSleepState().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long remaining) {
                if (remaining != null && remaining > 0) {
                    com.socks.library.KLog.d("count down checked" + remaining);
                    countDownText.setVisibility(View.VISIBLE);
                } else {
                    if (RestrictManager.getInstance().isPlayerLayout()) {
                        countDownText.setText("定时关闭");
                        countDownText.setVisibility(View.VISIBLE);
                    } else {
                        countDownText.setVisibility(View.GONE);
                    }
                }
            }
        });

        shareButton = rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped, as is a tap with no current voice.
                if (ClickThrottle.isThrottled()) {
                    return;
                }
                final VoiceContent content = playerViewModel.getCurrentVoice().getValue();
                if (content == null) {
                    return;
                }
                final Map<String, String> traceParams = new HashMap<>();
                traceParams.put("media_id", "" + content.id);
                traceParams.put("member_id", "" + UserSession.getInstance().getUid());
                traceParams.put("is_vip", "" + UserSession.getInstance().isVip());
                AnalyticsHelper.onEventWithParams(getContext(), "share_click", traceParams);
                // The unlock flag is true only for trial content whose tally has been checked.
                ShareLinkSheetFragment.showWithUnlock(getParentFragmentManager(), content, content.isTrial() && playerViewModel.isTallyChecked());
            }
        });

        downloadButton = rootView.findViewById(R.id.download);

        // Same VIP and spend-limit gates as the favor button. An already downloaded voice does
        // nothing. Off Wi-Fi, a confirmation dialog runs before playerViewModel.refresh. On Wi-Fi
        // it runs immediately.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "playdownload_click");
                SendLogWorker.sendLog("downloadStatus", "action=click");

                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> {
                        VipCenterActivity.startFrom(getContext(), true, "download");
                        com.socks.library.KLog.d("not vip");
                    });
                    return;
                }
                if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
                    VipCenterActivity.startFrom(getContext(), true, "download_limit");
                    return;
                }
                final VoiceContent content = playerViewModel.getCurrentVoice().getValue();
                if (content != null && !content.downloaded) {
                    if (!NetworkUtils.isWifiConnected(getContext())) {
                        new MaterialAlertDialogBuilder(getContext(), R.style.ThemeOverlay_App_MaterialAlertDialog)
                                .setMessage(R.string.msg_dl_again_confirm)
                                .setNegativeButton(R.string.btn_cancel, null)
                                .setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playerViewModel.refresh();
                                    }
                                }).show();
                    } else {
                        playerViewModel.refresh();
                    }
                }
            }
        });
        // Ignores voices other than the current track. Icons are applied in order: base set,
        // player-layout set, then the in-progress icon. The last applicable one wins.
        playerViewModel.getDownloadedVoice().observe(getViewLifecycleOwner(), new Observer<VoiceContent>() {
            @Override
            public void onChanged(VoiceContent content) {
                if (content == null) {
                    return;
                }
                if (content.id != MusicServiceUtils2.getCurrentId()) {
                    return;
                }
                downloadButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), (content.downloaded) ? R.mipmap.ic_download_done2 : R.mipmap.ic_download_new2, null));

                if (RestrictManager.getInstance().isPlayerLayout()) {
                    downloadButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), (content.downloaded) ? R.mipmap.ic_download_done3 : R.mipmap.ic_download_new3, null));
                }

                if (!content.downloaded && content.downloading) {
                    downloadButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), (RestrictManager.getInstance().isPlayerLayout()) ? R.mipmap.ic_download_ing3 : R.mipmap.ic_download_ing2, null));
                }
            }
        });
        // The pair is the media id and a favorite flag. Only the current track's result is
        // applied. The like-icon and player-layout sets override the default in that order, so the
        // player-layout set wins when both flags are on.
        playerViewModel.getPayStatus().observe(getViewLifecycleOwner(), new Observer<Pair<Long, Boolean>>() {
            @Override
            public void onChanged(Pair<Long, Boolean> pair) {
                if (pair == null) {
                    return;
                }
                if (pair.first == null || pair.first != MusicServiceUtils2.getCurrentId()) {
                    return;
                }
                final boolean fav = (pair.second != null && pair.second);
                favorButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), (fav) ? R.mipmap.ic_heart_fill : R.mipmap.ic_heart_empty));

                if (RestrictManager.getInstance().isLikeIcon()) {
                    favorButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), (fav) ? R.mipmap.ic_heart_fill2 : R.mipmap.ic_heart_empty2));
                }
                if (RestrictManager.getInstance().isPlayerLayout()) {
                    favorButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), (fav) ? R.mipmap.ic_heart_fill4 : R.mipmap.ic_heart_empty4));
                }
            }
        });

        final Observer<List<Tally>> observer = new Observer<List<Tally>>() {
            @Override
            public void onChanged(List<Tally> tallies) {
                showTallies(tallyLayout, tallies);
            }
        };

        // Tags are centered and limited to two lines.
        tallyLayout.setAlignByCenter(2);
        tallyLayout.setMaxLinesCount(2);
        playerViewModel.getTallies().observe(getViewLifecycleOwner(), observer);
        // Ignores voices other than the current track. A collected voice gets a filled heart, but
        // this observer never sets the empty heart. The type label and share visibility update
        // here. With the favorite flag set, a hidden panel or visible scene background triggers
        // toggleInfoPanelHide.
        playerViewModel.getCurrentVoice().observe(getViewLifecycleOwner(), new Observer<VoiceContent>() {
            @Override
            public void onChanged(VoiceContent content) {
                if (content == null) {
                    return;
                }
                if (content.id != MusicServiceUtils2.getCurrentId()) {
                    return;
                }
                if (content.collect) {
                    favorButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), (RestrictManager.getInstance().isLikeIcon()) ? R.mipmap.ic_heart_fill2 : R.mipmap.ic_heart_fill));

                    if (RestrictManager.getInstance().isPlayerLayout()) {
                        favorButton.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.mipmap.ic_heart_fill4));
                    }
                }

                updateTypeLabel(content);
                shareButton.setVisibility(content.canShare() ? View.VISIBLE : View.GONE);

                if (playerViewModel.isFavoriteSet() && (infoPanel.getVisibility() != View.VISIBLE || sceneBgController.isVisible())) {
                    toggleInfoPanelHide();
                }
            }
        });
        playerViewModel.getDownloadResult().observe(getViewLifecycleOwner(), new Observer<Result<Long>>() {
            @Override
            public void onChanged(Result<Long> result) {
                // The result is dereferenced directly, so the view model must never post null
                // here.
                if (result.isSuccess()) {
                    ToastUtils.makeToast(getContext(), R.string.dl_successful, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(getContext(), R.string.dl_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Any change in the download count re-queries the download status. The value itself is not
        // used.
        playerViewModel.getDownloadCount().observe(getViewLifecycleOwner(), new Observer<Long>() {
            @Override
            public void onChanged(Long remaining) {
                playerViewModel.refreshDownloadStatus();
            }
        });

        backButton = rootView.findViewById(R.id.player_close);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Opens the reader page for the current voice's master. It requires the service track and
        // the view model's voice to be the same id. A master object is preferred over a bare
        // master id.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.onEvent(getContext(), "teacher_click");
                SendLogWorker.sendLog("readerStatus", "action=click, from=player");

                final MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
                if (track == null) {
                    return;
                }
                final VoiceContent trackVoiceContent = track.voiceContent;
                if (trackVoiceContent == null) {
                    return;
                }
                final VoiceContent currentVoiceContent = playerViewModel.getCurrentVoice().getValue();
                if (currentVoiceContent == null) {
                    return;
                }
                if (currentVoiceContent.id != trackVoiceContent.id) {
                    return;
                }
                if (currentVoiceContent.hasMaster()) {
                    if (RestrictManager.getInstance().isNewReaderOrPay()) {
                        if (getActivity() instanceof NewReaderActivity) {
                            final NewReaderActivity activity = (NewReaderActivity) getActivity();
                            // Inside a NewReaderActivity already showing this master, it collapses
                            // the player panel instead of opening a second copy.
                            if (activity.getMasterId() == currentVoiceContent.master.id && activity.isReaderFragmentShown()) {
                                activity.hidePanelIfExpanded();
                                return;
                            }
                        }
                        NewReaderActivity.startByMaster(getContext(), currentVoiceContent.master, "player");
                    } else {
                        NewReaderActivity.startByMaster(getContext(), currentVoiceContent.master, "player");
                    }
                } else if (currentVoiceContent.getMasterId() > 0) {
                    if (RestrictManager.getInstance().isNewReaderOrPay()) {
                        if (getActivity() instanceof NewReaderActivity) {
                            final NewReaderActivity activity = (NewReaderActivity) getActivity();
                            if (activity.getMasterId() == currentVoiceContent.getMasterId() && activity.isReaderFragmentShown()) {
                                activity.hidePanelIfExpanded();
                                return;
                            }
                        }
                        NewReaderActivity.startById(getContext(), currentVoiceContent.getMasterId(), currentVoiceContent.getArtistName(), "player");
                    } else {
                        NewReaderActivity.startById(getContext(), currentVoiceContent.getMasterId(), currentVoiceContent.getArtistName(), "player");
                    }
                }

            }
        });
        // Both the author button and, in artist-as-title mode, the artist text forward to the
        // avatar's click handler.
        authorButton.setOnClickListener(this::onAvatarProxyClick);
        if (RestrictManager.getInstance().isArtistAsTitle()) {
            artistText.setOnClickListener(this::onArtistProxyClick);
        }

        // Fills the flow card from a visible flow with content. The joined flag switches the
        // button text and the progress views. Type 2 selects the alternate drawables. Any other
        // state hides the card.
        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {
                if (flow != null) {
                    final FlowContent flowContent = flow.flowContent;
                    if (flowContent != null && !flow.hidden) {
                        final boolean showed = flow.showed;
                        flowTitle.setText(flowContent.title);
                        flowJoinButton.setText(flow.joined ? "去查看" : "立即加入");
                        flowProgressText.setVisibility(flow.joined ? View.VISIBLE : View.GONE);
                        flowProgressBar.setVisibility(flow.joined ? View.VISIBLE : View.GONE);
                        flowJoinButton.setBackgroundResource(flow.getType() == 2 ? R.drawable.shape_join_2 : R.drawable.shape_join);
                        flowIcon.setImageResource(flow.getType() == 2 ? R.mipmap.ic_flow_check2_green : R.mipmap.ic_flow_like3_green);
                        return;
                    }
                }
                flowCard.setVisibility(View.GONE);
            }
        });
        // Progress is shown as a label plus a bar whose max and value come from the flow progress.
        // Null is ignored.
        FlowManager.getInstance().getProgress().observe(getViewLifecycleOwner(), new Observer<Flow.Progress>() {
            @Override
            public void onChanged(Flow.Progress progress) {
                if (progress == null) {
                    return;
                }
                flowProgressText.setText(progress.getProgressLabel());
                flowProgressBar.setMax(progress.getMaxProgress());
                flowProgressBar.setProgress(progress.getProgressDay());
            }
        });

        // The dialog has three outcomes. The negative button hides flows through FlowManager. The
        // positive button hides only this card. Cancelling sets the clock-in notification flag.
        flowCloseButton.setOnClickListener(new View.OnClickListener() {
            private void hideFlowCard(DialogInterface d, int w) {
                flowCard.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                new MaterialAlertDialogBuilder(getContext(), R.style.ThemeOverlay_App_MaterialAlertDialog2)
                        .setMessage("确认关闭任务提醒吗？")
                        .setNegativeButton("不再展示", ((dialog, which) -> {
                            FlowManager.getInstance().hideFlow();
                        }))
                        .setPositiveButton("关闭本次", this::hideFlowCard)
                        .setOnCancelListener(dialog -> AmbianceSettingsStore.getInstance().setClockInNotification(true))
                        .show();
            }
        });
        // Joins first if needed, then opens the flow page. If that page is already showing, it
        // collapses the panel instead.
        flowJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Flow flow = FlowManager.getInstance().getCurrentFlow().getValue();
                if (flow == null) {
                    return;
                }
                if (!flow.joined) {
                    FlowManager.getInstance().join();
                }
                if (getActivity() instanceof FlowActivity && ((FlowActivity) getActivity()).isFlowFragmentShown()) {
                    ((FlowActivity) getActivity()).hidePanelIfExpanded();
                } else {
                    FlowActivity.start(getContext());
                }
            }
        });

        startTrialHintAnimation();

        // updateTrialBadge recomputes visibility from the current content and isTallyChecked
        // rather than from the emitted value.
        playerViewModel.getHasTally().observe(getViewLifecycleOwner(), hasTally -> {
            updateTrialBadge(hasTally);
        });
    }

    /**
     * Binds the transport controls, seek bars, trial notice and purchase buttons, and registers
     * the VIP, playlist and restriction observers.
     */
    public final void bindControls() {
        controlPanel = rootView.findViewById(R.id.control_panel);
        playIconContainer = controlPanel.findViewById(R.id.play_icon_container);
        playButton = controlPanel.findViewById(R.id.play_button);
        final PlayPauseProgressButton button = rootView.findViewById(R.id.play_pause);
        playPauseButton = button;
        if (button != null) {
            button.show();
            playPauseButton.getPlayPauseButton().setIcons(R.mipmap.ic_player_play, R.mipmap.ic_player_pause);
            if (RestrictManager.getInstance().isPlayerLayout()) {
                playPauseButton.getPlayPauseButton().setIcons(R.mipmap.ic_player_play3, R.mipmap.ic_player_pause3);
            }
        }
        final RepeatingImageButton forwardRepeatButton = rootView.findViewById(R.id.forward_repeat);
        final RepeatingImageButton rewindRepeatButton = rootView.findViewById(R.id.rewind_repeat);
        rewindButton = rootView.findViewById(R.id.rewind);
        fastForwardButton = rootView.findViewById(R.id.forward);
        // Rewind and forward pass -15000 and 15000 ms to MusicServiceUtils2.setSleepTimer.
        Optional.ofNullable(rewindButton).ifPresent(view -> view.setOnClickListener(v -> MusicServiceUtils2.setSleepTimer(-15000L)));
        Optional.ofNullable(fastForwardButton).ifPresent(view -> view.setOnClickListener(v -> MusicServiceUtils2.setSleepTimer(15000L)));
        elapsedText = rootView.findViewById(R.id.elapsed);
        durationText = rootView.findViewById(R.id.duration);
        trialNotice = rootView.findViewById(R.id.trial_notice);
        trialNotice.setOnURLClickListener(new HostFixedRichText.OnURLClickListener() {
            @Override
            public boolean onUrlClick(String url) {
                VipCenterActivity.startWithIdAndTrial(getContext(), true, MusicServiceUtils2.getCurrentId(), true);
                // Returning true marks the link click as handled.
                return true;
            }
        });
        trialNotice.setRichText(getString(RestrictManager.getInstance().isPlayerLayout() ? R.string.trial_notice_3 : R.string.trial_notice));
        trialInfoLeft = rootView.findViewById(R.id.trial_mark_left);
        trialInfoRight = rootView.findViewById(R.id.trial_mark_right);
        secondarySeekBar = rootView.findViewById(R.id.secondary_seek);
        secondarySeekBar.setEnabled(false);
        progressSeekBar = rootView.findViewById(R.id.progress_seek);
        progressSeekBar.setOnSeekBarChangeListener(seekListener);
        // With split track off, the track draws continuously under the thumb.
        progressSeekBar.setSplitTrack(false);
        if (RestrictManager.getInstance().isCustomSeekBar()) {
            secondarySeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_secondary));
            progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_progress));
            progressSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_thumb));
        }
        buyFreeButton = rootView.findViewById(R.id.buy_free);
        buyVipButton = rootView.findViewById(R.id.buy_vip);
        final View loadingView = rootView.findViewById(R.id.loading);
        // A null activity hides the free-card button and clears hasActivity. Both this and the
        // detail observer end by calling refreshUi, which recomputes the button from hasActivity.
        vipViewModel.getActivity().observe(getViewLifecycleOwner(), new Observer<Activity>() {
            @Override
            public void onChanged(Activity activity) {
                hasActivity = activity != null;
                if (activity != null) {
                    buyFreeButton.setText(activity.activityButtonTitle);
                } else {
                    buyFreeButton.setVisibility(View.GONE);
                }
                refreshUi();
            }
        });
        vipViewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail>() {
            @Override
            public void onChanged(VipDetail detail) {
                // Without a free card, the button is forced gone and hasActivity drops to false.
                // With a card, its visibility is left as it was.
                final boolean hasFreeCard = detail != null && detail.getFreeCard() != null;
                buyFreeButton.setVisibility(hasFreeCard ? buyFreeButton.getVisibility() : View.GONE);
                hasActivity = hasActivity && hasFreeCard;
                refreshUi();
            }
        });
        // Needs a loaded detail with a free card, and buys only when an activity exists. The
        // "buyFree" recovery action is pushed before buying so the VIP recovery observer can call
        // tryPlayFree afterwards.
        buyFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean activityReady = vipViewModel.getActivity().getValue() != null;
                final VipDetail detail = vipViewModel.getDetail().getValue();
                if (detail == null) {
                    return;
                }
                final VipDetail.Card freeCard = detail.getFreeCard();
                if (freeCard == null) {
                    return;
                }
                com.socks.library.KLog.i("buy card freeCard: " + freeCard.id + " hasActivity: " + activityReady);
                if (activityReady) {
                    UserSession.getInstance().getVipRecoverAction().pushAction("buyFree");
                    loadingView.setVisibility(View.VISIBLE);
                    vipViewModel.buyCardNow(freeCard);
                }
            }
        });
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipCenterActivity.startFrom(getContext(), true, "buy_in_player");
            }
        });
        // Hides the loading view shown by the buy click. On failure, it shows the error's string
        // resource or the exception message. Any non-success result is cast to Result.Error.
        vipViewModel.getCardBuyResult().observe(getViewLifecycleOwner(), new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                loadingView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    ToastUtils.makeToast(getContext(), R.string.buy_card_success, Toast.LENGTH_SHORT).show();
                } else {
                    final Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(getContext(), ((Result.ResException) error.getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // A change to the playlists re-checks the pay state of the current track, which updates
        // the heart through the pay-status observer.
        playlistViewModel.getPlaylists().observe(getViewLifecycleOwner(), new Observer<List<PlaylistContent>>() {
            @Override
            public void onChanged(List<PlaylistContent> playlists) {
                playerViewModel.checkPay(MusicServiceUtils2.getCurrentId());
            }
        });
        if (RestrictManager.getInstance().isTallyRestricted()) {
            // The enabled state is captured once at bind time. The observer acts only on a
            // transition from disabled to enabled.
            final boolean tallyEnabled = RestrictManager.getInstance().isTallyEnabled();
            RestrictManager.getInstance().getRestrict().observe(getViewLifecycleOwner(), new Observer<Restrict>() {
                @Override
                public void onChanged(Restrict restrict) {
                    // reload tallies once they become enabled, then stop watching
                    if (!tallyEnabled && RestrictManager.getInstance().isTallyEnabled()) {
                        final VoiceContent content = playerViewModel.getCurrentVoice().getValue();
                        if (content != null) {
                            playerViewModel.loadTally(content);
                        }
                        RestrictManager.getInstance().getRestrict().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Shown only for trial content whose tally has been checked.
     */
    private void updateTrialBadge(Boolean status) {
        final VoiceContent trialContent = MusicServiceUtils2.getCurrentContent();
        final boolean isTrial = trialContent != null && trialContent.isTrial();
        trialHint.setVisibility(!isTrial || !playerViewModel.isTallyChecked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Under the sound-quality flag, non-VIPs and unpaid VIPs past their total spend have the main
     * volume reset to default. The visibility below is fixed: alternate timer shown, trial badges
     * and lock hidden.
     */
    public void showPlayControls() {
        if (RestrictManager.getInstance().isSoundQuality()) {
            if (!UserSession.getInstance().isVip() || (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isTotalSpendOut())) {
                AmbianceSettingsStore.getInstance().setDefaultMainVolume();
            }
        }

        timerButton.setVisibility(View.GONE);
        timerButtonAlt.setVisibility(View.VISIBLE);

        tryBadge.setVisibility(View.GONE);
        lockIcon.setVisibility(View.GONE);
        tryBadgeAlt.setVisibility(View.GONE);
    }

    /**
     * Sets the animation duration and the info panel, then makes taps on the root cycle through
     * closing pop-ups and hiding or showing the info panel.
     */
    public final void bindRootListeners() {
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        infoPanel = rootView.findViewById(R.id.ui_wrapper);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the favorite flag set and the panel visible, a tap closes the volume pop-up
                // first, then the count-down pop-up, and only then hides the panel. Any other
                // state shows the panel.
                if (playerViewModel.isFavoriteSet() && infoPanel.getVisibility() == View.VISIBLE) {
                    if (volumePanel.getVisibility() == View.VISIBLE) {
                        volumePanel.setVisibility(View.GONE);
                    } else {
                        if (countDownPanel != null && countDownPanel.getVisibility() == View.VISIBLE) {
                            countDownPanel.setVisibility(View.GONE);
                        } else {
                            toggleInfoPanelHide();
                        }
                    }
                } else {
                    showInfoPanel();
                }
            }
        });
        rootView.findViewById(R.id.toolbar_panel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                com.socks.library.KLog.v("monitor: interaction from touch, we cancel auto hide action");
                uiHandler.removeCallbacks(hideRunnable);
                // Returning false lets the touch continue to the toolbar's own views after
                // cancelling the auto-hide.
                return false;
            }
        });
    }

    /**
     * toggleInfoPanelHide fades the panel out only when this returns true. The view model's voice
     * must be the service track. The type must be STORY, or the feature must be closed. Play must
     * not be blocked.
     */
    public final boolean canShowInfoPanel() {
        final VoiceContent viewContent = playerViewModel.getCurrentVoice().getValue();
        if (viewContent == null) {
            return false;
        }
        final MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
        VoiceContent serviceContent = null;
        if (track != null) {
            serviceContent = track.voiceContent;
        }
        if (serviceContent == null) {
            return false;
        }
        if (serviceContent.id != viewContent.id) {
            return false;
        }
        // The view model's type wins when non-empty. Otherwise the service track's type is used.
        String contentType = serviceContent.type;
        if (!TextUtils.isEmpty(viewContent.type)) {
            contentType = viewContent.type;
        }
        if (!Objects.equals("STORY", contentType)) {
            if (!RestrictManager.getInstance().isFeatureClosed()) {
                return false;
            }
        }
        return !viewContent.blockPlay();
    }

    public void showInfoPanel() {
        com.socks.library.KLog.d("infoStatus", "show");
        // In fullscreen, the scene background is dismissed so the panel shows over the player.
        if (FullscreenState.getInstance().isFullscreen()) {
            hideScenesBackground();
        }
        uiHandler.removeCallbacks(hideRunnable);
        if (infoPanel.getVisibility() != View.VISIBLE) {
            infoPanel.setVisibility(View.VISIBLE);
            // The fade starts only when the panel was not visible. Because toggleInfoPanelHide
            // leaves alpha at 0 after hiding, this fades it back to 1.
            infoPanel.animate().alpha(1.0f).setDuration(animationDuration).start();
        }
    }

    /**
     * In fullscreen, it shows the scene background and keeps the panel visible. Otherwise it hides
     * the scene background and fades the panel out when canShowInfoPanel allows. Either way, a
     * pending auto-hide is cancelled.
     */
    public void toggleInfoPanelHide() {
        com.socks.library.KLog.d("infoStatus", "hide");
        if (FullscreenState.getInstance().isFullscreen()) {
            showScenesBackground();
            if (infoPanel.getVisibility() != View.VISIBLE) {
                infoPanel.setVisibility(View.VISIBLE);
                infoPanel.animate().alpha(1.0f).setDuration(animationDuration).start();
            }
            // Logs the scene tips as shown until that flag is set. Nothing here sets it.
            if (!RestrictManager.getInstance().isScenePlayerTipsShowed()) {
                SendLogWorker.sendLog("sceneTipsStatus", "action=show, from=player");
            }
        } else {
            hideScenesBackground();
            final boolean canShowInfoPanel = canShowInfoPanel();
            if (infoPanel.getVisibility() != View.GONE && canShowInfoPanel) {
                infoPanel.animate().alpha(0.0f).setDuration(animationDuration).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        infoPanel.setVisibility(View.GONE);
                    }
                }).start();
            }
        }
        uiHandler.removeCallbacks(hideRunnable);
    }

    public void showPlaylistSheet() {
        // Adds the current track to a playlist. This is reached only after the favor button's
        // gates pass.
        PlaylistsSheetFragment.showAddToPlaylist(getParentFragmentManager(), MusicServiceUtils2.getCurrentId());
    }

    private void onPlaylistClick(View view) {
        showPlaylistQueue();
    }

    public void showCountDown() {
        // Opening the sheet marks the count-down pop as useless, which stops popCountDown and
        // skips the foreground receiver on the next view creation.
        RestrictManager.getInstance().markCountDownUseless();
        SendLogWorker.sendLog("countDownStatus", "action=show");
        final CountDownSheetFragment fragment = new CountDownSheetFragment();
        fragment.show(getParentFragmentManager(), "dialog");
    }

    /**
     * True when either pop-up is open. Both pop methods use it so the two never stack.
     */
    public boolean isPopupShowing() {
        return (volumePanel.getVisibility() == View.VISIBLE ||
                (countDownPanel != null && countDownPanel.getVisibility() == View.VISIBLE));
    }

    private void bindHideVolumePanel(View view) {
        view.setOnClickListener(this::hideVolumePanel);
    }

    private void bindHideCountDownPanel(View view) {
        view.setOnClickListener(this::hideCountDownPanel);
    }

    private void hideVolumePanel(View view) {
        if (volumePanel.getVisibility() == View.VISIBLE) {
            volumePanel.setVisibility(View.GONE);
        }
    }

    private void hideCountDownPanel(View view) {
        if (countDownPanel != null && countDownPanel.getVisibility() == View.VISIBLE) {
            countDownPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the volume pop-up, then applies the VIP gate and the background-volume spend limit,
     * both of which reset the melody volume. Otherwise it opens one of four dialogs: main-volume
     * mode chooses balance or multi. The play-set variant is used only in fullscreen when allowed.
     * SetFragment is the fallback.
     */
    public void showVolumeSettings() {
        volumePanel.setVisibility(View.GONE);
        SendLogWorker.sendLog("setDialogStatus", "action=show, mix=" + FullscreenState.getInstance().isFullscreen());
        AnalyticsHelper.onEvent(getContext(), "background_click");
        if (!UserSession.getInstance().isVip()) {
            ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> {
                showVipVolume();
            });
            return;
        }
        if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isBgVolumeSpendOut()) {
            AmbianceSettingsStore.getInstance().setDefaultMelodyVolume();
            VipCenterActivity.startFrom(getContext(), true, "volume_limit");
            return;
        }
        final DialogFragment fragment;
        if (RestrictManager.getInstance().isMainVolume()) {
            if (RestrictManager.getInstance().isVolumeBalance()) {
                fragment = new BalanceSetFragment();
            } else {
                fragment = new MultiSetFragment();
            }
        } else {
            if (RestrictManager.getInstance().isPlaySet() && FullscreenState.getInstance().isFullscreen()) {
                fragment = new PlaySetFragment();
            } else {
                fragment = new SetFragment();
            }
        }
        fragment.show(getParentFragmentManager(), "volume-set-dialog");
    }

    /**
     * The VIP-gate callback. It resets the melody volume before opening the VIP center from
     * "volume".
     */
    private void showVipVolume() {
        AmbianceSettingsStore.getInstance().setDefaultMelodyVolume();
        VipCenterActivity.startFrom(getContext(), true, "volume");
        com.socks.library.KLog.d("not vip");
    }

    public void showPlaylistQueue() {
        AnalyticsHelper.onEvent(getContext(), "playlist_click");
        final QueueFragment fragment = new QueueFragment();
        fragment.show(getParentFragmentManager(), "queue-dialog");
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Leaving the expanded state stops blocked content. The toggle is hidden only when collapsed.
     * Hidden pauses the view model and shows the panel. Expanded unpauses it and starts the
     * auto-hide timer.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            stopIfBlocked();
        }
        panelToggle.setVisibility(newState != SlidingUpPanelLayout.PanelState.COLLAPSED ? View.VISIBLE : View.GONE);
        com.socks.library.KLog.i("panel state: " + newState);
        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            playerViewModel.setControlsVisible(false);
            showInfoPanel();
            playerViewModel.setPaused(true);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            playerViewModel.setControlsVisible(true);
            playerViewModel.setPaused(false);
            scheduleHide(getAutoHideDelay());
        }
    }

    /**
     * Stops the service only when the view model's voice blocks play and is the track the service
     * is on.
     */
    public void stopIfBlocked() {
        if (playerViewModel.getCurrentVoice().getValue() != null && playerViewModel.getCurrentVoice().getValue().blockPlay() && MusicServiceUtils2.getCurrentId() == playerViewModel.getCurrentVoice().getValue().id) {
            MusicServiceUtils2.sendStop(getContext());
        }
    }

    /**
     * Defaults to the music label, which reader masters keep. Only a player master switches it to
     * the voice label.
     */
    public void updateTypeLabel(VoiceContent content) {
        typeText.setText(R.string.player_desc_music);
        if (!content.hasMaster()) {
            return;
        }
        if (content.master.isReader()) {
            typeText.setText(R.string.player_desc_music);
        } else if (content.master.isPlayer()) {
            typeText.setText(R.string.player_desc_voice);
        }
    }

    /**
     * Holds the fragment weakly so a late broadcast cannot keep a destroyed fragment alive. A
     * cleared reference is ignored.
     */
    public static final class VolumeChangedReceiver extends BroadcastReceiver {

        public final WeakReference<AudioPlayerFragment> fragmentRef;

        public VolumeChangedReceiver(final AudioPlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final AudioPlayerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.popVolumePanel();
            }
        }
    }

    /**
     * Registered only while count-down pops are still useful. It pops the count-down on app
     * foreground only while playing, and isCountDownPopMore decides whether it actually shows.
     */
    public static final class AppForegroundListener extends BroadcastReceiver {

        public final WeakReference<AudioPlayerFragment> fragmentRef;

        public AppForegroundListener(final AudioPlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final AudioPlayerFragment fragment = fragmentRef.get();
            if (null == fragment) {
                com.socks.library.KLog.debug("received app foreground message " + action + ", but fragment is released already");
                return;
            }
            if (MusicServiceUtils2.isPlaying()) {
                fragment.popCountDown("foreground", RestrictManager.getInstance().isCountDownPopMore());
            }
        }
    }

    /**
     * Returns early when a pop-up is open, when there is no count-down panel, when the pop is
     * marked useless, or when viewLifecycle is below RESUMED. The pop is logged even when count is
     * false. Only a true count shows it and marks it useless, so it shows at most once.
     */
    public void popCountDown(String showFrom, boolean count) {
        if (isPopupShowing()) {
            return;
        }
        if (countDownPanel == null) {
            return;
        }
        if (RestrictManager.getInstance().isCountDownPopUseless()) {
            return;
        }
        if (!viewLifecycle.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        com.socks.library.KLog.d("CountDownPop now: ");
        SendLogWorker.sendLog("countDownStatus", "action=pop, from=" + showFrom);

        if (count) {
            showInfoPanel();
            countDownPanel.setVisibility(View.VISIBLE);
            RestrictManager.getInstance().markCountDownUseless();
        }
    }

    /**
     * Skipped under the volume-controller flag, when a pop-up is open, when views are missing,
     * when the melody is not ducked, when viewLifecycle is not resumed, or when the volume button
     * is disabled. Otherwise it resets the melody volume and shows the pop-up with the info panel.
     */
    public void popVolumePanel() {
        if (RestrictManager.getInstance().isVolumeController()) {
            return;
        }
        if (isPopupShowing()) {
            return;
        }
        if (volumePanel == null || volumeButton == null) {
            return;
        }
        if (!AmbianceSettingsStore.getInstance().isMelodyDucked()) {
            return;
        }
        if (!viewLifecycle.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        com.socks.library.KLog.d("Volume now: ");
        if (!volumeButton.isEnabled()) {
            return;
        }
        SendLogWorker.sendLog("countDownStatus", "action=pop, from=volume");

        AmbianceSettingsStore.getInstance().setDefaultMelodyVolume();
        showInfoPanel();
        volumePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the fragment weakly. Each REFRESH_PROGRESS message repaints and queues the next one,
     * so the loop runs until onDestroy removes the pending message.
     */
    public static final class ProgressHandler extends Handler {

        public final WeakReference<AudioPlayerFragment> fragmentRef;

        public ProgressHandler(final AudioPlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final AudioPlayerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    final long next = fragment.refreshProgress();
                    fragment.scheduleProgress(next);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles the service broadcasts registered in onStart. Meta and queue changes refresh the UI, play
     * state updates the button, and repeat and shuffle changes update the repeat controls.
     */
    public static final class PlaybackStatus extends BroadcastReceiver {

        public final WeakReference<AudioPlayerFragment> fragmentRef;

        public PlaybackStatus(final AudioPlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The fragment is read from the weak reference without a null check, so the receiver
         * relies on onStop unregistering it before the fragment goes away.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final AudioPlayerFragment fragment = fragmentRef.get();
            final String action = intent.getAction();
            if (action.equals("cn.seltador.ease.metachanged")) {
                // In repeat mode 1, the playback mode is re-checked before the UI refresh.
                if (MusicServiceUtils2.getRepeatMode() == 1) {
                    fragmentRef.get().refreshPlaybackMode();
                }
                fragment.refreshUi();
                fragment.onMetaChangedHook();
            } else if (action.equals("cn.seltador.ease.playstatechanged")) {
                if (fragment.playPauseButton != null) {
                    fragment.playPauseButton.getPlayPauseButton().updateIcon();
                }
                // The icon follows the new play state, and the view model recomputes its control
                // state.
                fragment.playerViewModel.refreshControlState();
            } else if (action.equals("cn.seltador.ease.repeatmodechanged")
                    || action.equals("cn.seltador.ease.shufflemodechanged")) {
                fragment.repeatButton.refreshPlayMode();
                Optional.ofNullable(fragment.repeatTextView).ifPresent(RepeatTextView::refreshPlayMode);
                fragment.refreshPlaybackMode();
            } else if (action.equals("cn.seltador.ease.queuechanged")) {
                fragment.refreshPlaybackMode();
                fragment.refreshUi();
            } else if (action.equals("cn.seltador.ease.lyrics")) {

            } else if (action.equals("cn.seltador.ease.refresh")) {
                fragment.refreshPlaybackMode();
            }
        }
    }

    private void onArtistProxyClick(View view) {
        avatarImage.performClick();
    }

    private void onAvatarProxyClick(View view) {
        avatarImage.performClick();
    }

    /**
     * Only under the time-text-follows-control flag. Elapsed text changes alpha so it keeps its
     * layout, while duration text switches between visible and invisible.
     */
    private void updateTitleAlpha(Boolean visible) {
        if (RestrictManager.getInstance().isTimeTextFollowControl()) {
            final boolean show = visible != null && visible;
            elapsedText.setAlpha(show ? 1.f : 0.f);
            durationText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void onVolumeClick(View view) {
        showVolumeSettings();
    }

    /**
     * Hides the tag row for null or empty lists. Otherwise it rebinds every item with its name and
     * a click handler.
     */
    private void showTallies(final FlowLayout tallyLayout, final List<Tally> tallies) {
        tallyLayout.setVisibility((tallies != null && !tallies.isEmpty()) ? View.VISIBLE : View.GONE);
        if (tallies == null || tallies.isEmpty()) {
            return;
        }
        tallyLayout.setItems(tallies, R.layout.item_tally, new FlowLayout.ItemBinder<Tally>() {
            @Override
            public void bind(final Tally tally, final FlowLayout.ViewHolder holder, final View view, int index) {
                holder.setText(R.id.name, tally.name);
                view.setOnClickListener(view1 -> onTallyClick(tally, view1));
            }
        });
    }

    /**
     * Builds the tag click parameters and logs them as JSON before detail is added, so the logged
     * JSON has no detail key. Analytics receives detail when serialization succeeds. Inside a
     * LabelActivity already showing this tag, it collapses the panel instead of starting a new
     * page.
     */
    private void onTallyClick(Tally tally, View view1) {
        final Map<String, String> params = new HashMap<>();
        params.put("tally_id", tally.id + "");
        params.put("tally_name", tally.name);
        // Falls back to "unknown" when there is no current voice.
        params.put("from_media", Optional.ofNullable(playerViewModel.getCurrentVoice().getValue()).map(c -> c.playerTitle).orElse("unknown"));
        params.put("app_channel", "vivo");
        params.put("env", "normal");
        try {
            final String json = new ObjectMapper().writeValueAsString(params);
            SendLogWorker.sendLog("tallyClick", json);
            params.put("detail", json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.onEventWithParams(getContext(), "label_play", params);
        if (getActivity() instanceof LabelActivity) {
            final LabelActivity activity = ((LabelActivity) getActivity());
            if (tally.id == activity.getTallyId() && activity.isLabelFragmentShown()) {
                activity.hidePanelIfExpanded();
                return;
            }
        }
        LabelActivity.start(getContext(), tally);
    }

}
