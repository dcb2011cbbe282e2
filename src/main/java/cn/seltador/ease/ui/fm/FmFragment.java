/*
 * Shows one tag's voice content on a player page. It keeps that page in step with the music
 * service through a per-tag VoicePlayerViewModel, local broadcasts about play state, queue and
 * metadata, and a self-reposting Handler that refreshes the progress views. When the shown content
 * changes while the fragment is resumed, it is pushed to the service as the playing queue. The
 * same happens on resume when the shared queue version differs from the one this view model last
 * recorded. Each push bumps the shared version through PlayerEventViewModel.changeQueue and stores
 * it in syncedQueueVersion. The receiver, refresh loop and disk-rotation listener are set up in
 * onCreateView and removed in onDestroyView; the service binding made in onResume is released in
 * onPause.
 */
package cn.seltador.ease.ui.fm;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.R;
import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.player.ShareLinkSheetFragment;
import cn.seltador.ease.ui.playlist.PlaylistsSheetFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.widget.PlayPauseProgressButton;

import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.core.base.ui.favor.FavorViewModel;
import app.core.base.ui.shared.PlayerEventViewModel;
import voice.VoicePlayerViewModel;
import voice.VoicePlayerViewModelFactory;
import app.util.AnalyticsHelper;
import app.util.ClickThrottle;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FmFragment extends BaseFragment implements ServiceConnection {

    /**
     * Bundle key for tagId; newInstance writes it and onCreate reads it back.
     */
    private static final String ARGS_CHANNEL_ID = "tag";
    private static final String ARGS_TAG_CODE = "tagCode";
    private static final String TAG = "FMFragment";


    /**
     * viewModel holds this tag's content, index and download results; fmViewModel is the app-wide
     * store for queue version, share and download events.
     */
    public VoicePlayerViewModel viewModel;
    public PlayerEventViewModel fmViewModel;

    public String tagId;
    public String tagCode;

    public TextView tvTitle;
    public PlayPauseProgressButton cpbPlay;
    /**
     * Receives the three playback broadcasts; it holds the fragment weakly, so a late broadcast
     * never keeps a destroyed fragment alive.
     */
    public PlaybackStatus playbackStatus;
    public ImageView ivFavor;
    public FavorViewModel collectViewModel;
    public View disk;

    public View headInfoArea;
    public View buyAldu;
    public View previewLabel;
    public View previewRange;
    public TextView itemCurrentPosition;
    public TextView itemDuration;
    public SeekBar fmProgressBar;
    public SeekBar trialProgressBar;
    public View controlPanel;
    public View progressPanel;
    /**
     * Runs the progress refresh loop through messages with what == 1.
     */
    public TagHandler handler;
    public View btnPlayPause;
    /**
     * Non-null once this view's listener is attached to the shared rotation animator; cleared in
     * onDestroyView so the next view attaches its own.
     */
    public ValueAnimator.AnimatorUpdateListener updateListener;

    /**
     * Token from bindPlayerService, held so onPause can unbind; null when nothing is bound here.
     */
    public MusicServiceUtils2.ServiceToken playerToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, tagId and tagCode stay null.
        if (getArguments() != null) {
            tagId = getArguments().getString(ARGS_CHANNEL_ID);
            tagCode = getArguments().getString(ARGS_TAG_CODE);
        }

        //初始化一个接受播放状态更改的receiver,如果状态发生变化则更新数据
        playbackStatus = new PlaybackStatus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so favor state is shared by every fragment in that activity.
        collectViewModel = ViewModelProviders.of(getActivity()).get(FavorViewModel.class);

        fmViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlayerEventViewModel.class);
        // Keyed by tagId in the app-wide store, so each tag gets its own VoicePlayerViewModel, shared by
        // every fragment for that tag.
        viewModel = new ViewModelProvider(SessionStoreOwner.getInstance(), new VoicePlayerViewModelFactory(tagCode)).get(tagId, VoicePlayerViewModel.class);

        // The new-style layout adds more and previous buttons. Those lookups go through Optional
        // because the old layout may lack them.
        View layout = inflater.inflate(RestrictManager.getInstance().isNewStyle() ? R.layout.fragment_fm_new : R.layout.fragment_fm, container, false);

        ImageView cover = layout.findViewById(R.id.fm_cover);
        disk = layout.findViewById(R.id.fm_disk);
        TextView anchorName = layout.findViewById(R.id.fm_anchor_name);
        tvTitle = layout.findViewById(R.id.fm_anchor_title);
        TextView trackName = layout.findViewById(R.id.fm_track_name);
        View invisibleZone = layout.findViewById(R.id.fm_invisible_zone);

        headInfoArea = layout.findViewById(R.id.fm_head_info);
        View btnNext = layout.findViewById(R.id.fm_next);

        btnPlayPause = layout.findViewById(R.id.fm_play_pause);

        ivFavor = layout.findViewById(R.id.fm_favor);

        buyAldu = layout.findViewById(R.id.fm_buy);

        cpbPlay = layout.findViewById(R.id.fm_play_progress_button);

        if (RestrictManager.getInstance().isNewStyle()) {
            Optional.ofNullable(layout.<View>findViewById(R.id.fm_more)).ifPresent(this::initMoreButton);
            ImageView preIcon = layout.findViewById(R.id.fm_previous);
            Optional.ofNullable(preIcon).ifPresent(this::initPreviousButton);
            // preIcon may be null here; onIndexChanged skips the update in that case.
            viewModel.getIndex().observe(getViewLifecycleOwner(), integer -> onIndexChanged(preIcon, integer));
        }

        itemCurrentPosition = layout.findViewById(R.id.fm_current_position);
        itemDuration = layout.findViewById(R.id.fm_duration);
        controlPanel = layout.findViewById(R.id.fm_control_panel);
        controlPanel.findViewById(R.id.fm_control_play);
        progressPanel = layout.findViewById(R.id.fm_progress_panel);
        previewLabel = layout.findViewById(R.id.fm_preview_label);
        previewRange = layout.findViewById(R.id.fm_preview_range);
        trialProgressBar = layout.findViewById(R.id.fm_trial_progress);
        // The trial bar only displays the trial range and never takes touches.
        trialProgressBar.setEnabled(false);
        fmProgressBar = layout.findViewById(R.id.fm_progress);
        // seekBarChangeListener turns user drags into service seeks.
        fmProgressBar.setOnSeekBarChangeListener(seekBarChangeListener);
        fmProgressBar.setSplitTrack(false);

        // Null-checked because either layout may omit the progress button.
        if (cpbPlay != null) {
            cpbPlay.show();
            if (RestrictManager.getInstance().isNewStyle()) {
                cpbPlay.getPlayPauseButton().setIcons(R.mipmap.ic_fm_play_new, R.mipmap.ic_fm_pause_new);
            } else {
                cpbPlay.getPlayPauseButton().setIcons(R.mipmap.ic_fm_play, R.mipmap.ic_fm_pause);
            }
            cpbPlay.getPlayPauseButton().updateIcon();
        }

        // Each new content refreshes cover, texts and favor state. While resumed it also replaces
        // the service queue.
        viewModel.getCurrentVoice().observe(getViewLifecycleOwner(), voiceContent -> onContentChanged(cover, anchorName, trackName, invisibleZone, voiceContent));

        // Any queue version change clears the synced mark, so the equality check in onResume fails
        // and forces a resync. This holds unless a sync step sets the mark again afterwards.
        fmViewModel.getQueueVersion().observe(getViewLifecycleOwner(), this::onQueueVersionChanged);

        btnNext.setOnClickListener(this::onNextClick);
        btnPlayPause.setOnClickListener(this::onPlayClick);
        buyAldu.setOnClickListener(this::onBuyClick);
        // Checks run in order: a non-VIP goes through requireVip, a limited VIP with a used quota
        // goes to the VIP center, a logged-out user goes to login, and only then the playlist
        // sheet opens.
        ivFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogWorker.sendLog("fmStatus", "action=favor, tagCode=" + tagCode);
                SendLogWorker.sendLog("favorStatus", "from=fm, action=click, vip="+ UserSession.getInstance().getVipStatus() +", type=single");

                AnalyticsHelper.onEvent(getContext(), "collection_click");
                if (!UserSession.getInstance().isVip()) {
                    //不是会员，请先开通会员
                    BasePlayerActivity activity = (BasePlayerActivity) getActivity();
                    activity.requireVip(getViewLifecycleOwner(), null, this::showVipForFavor);
                    return;
                }
                if (UserSession.getInstance().isLimitedVip() && RestrictManager.getInstance().isQuotaUsed()) {
                    VipCenterActivity.startFrom(getContext(), true, "favor_limit");
                    return;
                }
                if (!UserSession.getInstance().isLoggedIn()) {
                    //还未登录，先登录
                    LoginActivity.start(getContext());
                } else {
                    favorCurrent();
                }
            }

            private void showVipForFavor() {
                VipCenterActivity.startFrom(FmFragment.this.getContext(), true, "favor");
                com.socks.library.KLog.d("not vip");
            }
        });
        collectViewModel.getFavorState().observe(getViewLifecycleOwner(), pair -> {
            // Applies a favor result only when its id matches the current content. A missing
            // content compares against -1L, so results for other content are ignored.
            if (null != pair && pair.first != null && pair.first.equals(Optional.ofNullable(viewModel.getCurrentVoice().getValue()).map(content -> content.id).orElse(-1L))) {
                // A null flag counts as not favored.
                boolean favorite = pair.second != null && pair.second;
                ivFavor.setImageDrawable(AppCompatResources.getDrawable(getContext(), favorite ? R.mipmap.ic_fm_favored : R.mipmap.ic_fm_favor));
            }
        });
        fmViewModel.getShareEvent().observe(getViewLifecycleOwner(), this::onShareEvent);
        fmViewModel.getDownloadEvent().observe(getViewLifecycleOwner(), this::onDownloadEvent);
        viewModel.getDownloadResult().observe(getViewLifecycleOwner(), (result -> {
            if (result.isSuccess()) {
                ToastUtils.makeToast(getContext(), R.string.download_success, 0).show();
            } else {
                ToastUtils.makeToast(getContext(), R.string.download_failed, 1).show();
            }
        }));
        // Profile and VIP changes can change trial state, so both refresh the player views.
        UserSession.getInstance().getProfile().observe(getViewLifecycleOwner(), this::onProfileChanged);
        UserSession.getInstance().getVipInfo().observe(getViewLifecycleOwner(), this::onVipInfoChanged);
        handler = new TagHandler(this);//定时器
        //注册广播
        IntentFilter f = new IntentFilter("cn.seltador.ease.playstatechanged");
        f.addAction("cn.seltador.ease.queuechanged");
        f.addAction("cn.seltador.ease.metachanged");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(this.playbackStatus, f);
        // Starts the refresh loop at once, using the delay updateProgress returns.
        scheduleProgressUpdate(updateProgress());
        return layout;
    }

    /**
     * The animator is shared by every page. A disk rotates only when the service's current id is
     * this page's content, so other pages' disks stay still.
     */
    private void onDiskRotation(ValueAnimator animation) {
        if (MusicServiceUtils2.getCurrentId() == viewModel.getCurrentVoiceId()) {
            disk.setRotation((Float) animation.getAnimatedValue());
        }
    }

    private void showActionSheet(VoiceContent voiceContent) {
        ActionSheetFragment.show(getParentFragmentManager(), voiceContent);
    }

    /**
     * Does nothing while no content is loaded, but the click is logged either way.
     */
    private void onMoreClick(View view) {
        //更多菜单
        Optional.ofNullable(viewModel.getCurrentVoice().getValue()).ifPresent(this::showActionSheet);
        SendLogWorker.sendLog("fmStatus", "action=more, tagCode=" + tagCode);
    }

    /**
     * Pushes the content to the service, bumps the shared queue version and records it, so the
     * next onResume finds them equal and skips resyncing.
     */
    private void playContent(VoiceContent voiceContent) {
        MusicServiceUtils2.playAlbumContent(voiceContent, null, null);
        fmViewModel.changeQueue();
        viewModel.syncedQueueVersion = fmViewModel.getQueueVersion().getValue();
        SendLogWorker.sendLog("fmStatus", "action=play, tagCode=" + tagCode);
    }

    private void onPlayClick(View view) {
        Optional.ofNullable(viewModel.getCurrentVoice().getValue()).ifPresent(this::playContent);
    }

    /**
     * Opens the VIP center with the current content id and the trial flag set.
     */
    private void onBuyClick(View view) {
        SendLogWorker.sendLog("fmStatus", "action=buy, tagCode=" + tagCode);
        VipCenterActivity.startWithIdAndTrial(getContext(), true, viewModel.getCurrentVoiceId(), true);
    }

    /**
     * Share events come from the app-wide PlayerEventViewModel and reach every observing fragment.
     * The isResumed gate lets only the visible page act, and a null tag is ignored.
     */
    private void onShareEvent(Integer tag) {
        if (!isResumed() || tag == null) {
            return;
        }
        //防止重复点击
        if (ClickThrottle.isThrottled()) {
            return;
        }
        SendLogWorker.sendLog("shareStatus", "action=click, from=fm");
        VoiceContent currentVoiceContent = (VoiceContent) viewModel.getCurrentVoice().getValue();
        if (null == currentVoiceContent) {
            return;
        }
        // Analytics parameters are all sent as strings, with boolean and numeric values turned
        // into text.
        Map<String, String> map = new HashMap<>();
        map.put("media_id", currentVoiceContent.id + "");
        map.put("member_id", UserSession.getInstance().getMemberId() + "");
        map.put("is_vip", UserSession.getInstance().isVip() + "");
        AnalyticsHelper.onEventWithParams(getContext(), "share_click", map);
        ShareLinkSheetFragment.show(getParentFragmentManager(), currentVoiceContent);
    }

    private void showVipForDownload() {
        VipCenterActivity.startFrom(getContext(), true, "download");
        com.socks.library.KLog.d("not vip");
    }

    /**
     * Uses the same resumed gate as sharing. The VIP and quota checks run before the content is
     * looked up.
     */
    private void onDownloadEvent(Integer tag) {
        if (!isResumed() || tag == null) {
            return;
        }

        AnalyticsHelper.onEvent(getContext(), "playdownload_click");
        SendLogWorker.sendLog("downloadStatus", "action=click, from=fm");
        if (!UserSession.getInstance().isVip()) {
            //不是会员，请先开通会员
            BasePlayerActivity activity = (BasePlayerActivity) getActivity();
            activity.requireVip(getViewLifecycleOwner(), null, this::showVipForDownload);
            return;
        }
        if (UserSession.getInstance().isLimitedVip() && RestrictManager.getInstance().isQuotaUsed()) {
            VipCenterActivity.startFrom(getContext(), true, "download_limit");
            return;
        }

        VoiceContent voiceContent = (VoiceContent) viewModel.getCurrentVoice().getValue();

        if (voiceContent == null) {
            return;
        }

        // Already downloaded content ends the flow without any message.
        if (voiceContent.downloaded) {
            return;
        }

        // Off Wi-Fi a confirmation dialog comes first; only the positive button goes on to
        // viewModel.playCurrent.
        if (!NetworkUtils.isWifiConnected(getContext())) {
            new MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Confirm)
                    .setMessage(R.string.download_network_tip)
                    .setNegativeButton(R.string.download_cancel, null)
                    .setPositiveButton(R.string.download_confirm, (dialog, which) -> viewModel.playCurrent())
                    .show();
        } else {
            viewModel.playCurrent();
        }
    }

    /**
     * Same queue push as playContent, run once the service binding made in onResume has connected.
     */
    private void syncPlaylistOnConnected(VoiceContent voiceContent) {
        MusicServiceUtils2.playAlbumContent(voiceContent, null, null);
        fmViewModel.changeQueue();
        viewModel.syncedQueueVersion = fmViewModel.getQueueVersion().getValue();
    }

    /**
     * Favoring means opening the add-to-playlist sheet for this content id.
     */
    private void showPlaylists(VoiceContent voiceContent) {
        PlaylistsSheetFragment.showAddToPlaylist(getParentFragmentManager(), voiceContent.id);
    }

    /**
     * Arguments are read back in onCreate under the same keys.
     */
    public static FmFragment newInstance(String tagId, String tagCode) {
        Bundle args = new Bundle();
        args.putString(ARGS_CHANNEL_ID, tagId);
        args.putString(ARGS_TAG_CODE, tagCode);
        FmFragment fragment = new FmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only new-style layouts reach this, through the Optional lookup in onCreateView.
     */
    private void initMoreButton(View moreButton) {
        moreButton.setOnClickListener(this::onMoreClick);
    }

    private void onProfileChanged(UserProfile userProfile) {
        updatePlayerState();
    }

    private void onVipInfoChanged(DeviceVipInfo deviceVipInfo) {
        updatePlayerState();
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive. Each what == 1 message
     * posts the next one with the delay from updateProgress, looping until onDestroyView removes
     * it. It is built with the no-argument constructor inside onCreateView, so it uses the main
     * thread's looper.
     */
    public static final class TagHandler extends Handler {

        public final WeakReference<FmFragment> hostRef;

        public TagHandler(FmFragment fragment) {
            hostRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FmFragment host = hostRef.get();
            // The fragment may already be collected; then the loop ends because nothing reposts.
            if (host == null) {
                return;
            }
            if (msg.what == 1) {
                host.scheduleProgressUpdate(host.updateProgress());
            }
        }
    }

    /**
     * Every one of the three actions refreshes player state and the disk animation. A play-state
     * change also redraws the play/pause icon.
     */
    public static final class PlaybackStatus extends BroadcastReceiver {

        public final WeakReference<FmFragment> hostRef;

        public PlaybackStatus(FmFragment musicPlayerFragment) {
            hostRef = new WeakReference<>(musicPlayerFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FmFragment hostFragment = hostRef.get();
            if (hostFragment != null) {
                // Actions are compared against the same strings registered in onCreateView.
                if (action.equals("cn.seltador.ease.playstatechanged")) {
                    hostFragment.cpbPlay.getPlayPauseButton().updateIcon();
                    hostFragment.updateDiskAnimation();
                    hostFragment.updatePlayerState();
                } else if (action.equals("cn.seltador.ease.metachanged")) {
                    hostFragment.updatePlayerState();
                    hostFragment.updateDiskAnimation();
                } else if (action.equals("cn.seltador.ease.queuechanged")) {
                    hostFragment.updatePlayerState();
                    hostFragment.updateDiskAnimation();
                }
            }
        }
    }

    /**
     * The index observer keeps the button's enabled state current after the move.
     */
    private void onPreviousClick(View view) {
        viewModel.playPrevious();
        SendLogWorker.sendLog("fmStatus", "action=previous, tagCode=" + tagCode);
    }

    /**
     * 初始化上一首按钮
     *
     * @param preIcon ImageView
     */
    private void initPreviousButton(ImageView preIcon) {
        // Starts disabled; onIndexChanged sets the real state once the index is observed.
        preIcon.setEnabled(false);
        preIcon.setOnClickListener(this::onPreviousClick);
    }

    /**
     * The enabled state follows viewModel.hasNext().
     */
    private void updatePreviousButton(ImageView preIcon) {
        preIcon.setEnabled(viewModel.hasNext());
    }

    private void onIndexChanged(ImageView preIcon, Integer integer) {
        Optional.ofNullable(preIcon).ifPresent(this::updatePreviousButton);
    }

    private void onNextClick(View view) {
        if (RestrictManager.getInstance().isNewStyle()) {
            viewModel.playNext();
        } else {
            viewModel.playNext();
        }
        SendLogWorker.sendLog("fmStatus", "action=next, tagCode=" + tagCode);
    }

    /**
     * 发生变化时更新ui
     */
    private void onContentChanged(ImageView cover, TextView host, TextView desc, View header1, VoiceContent it) {
        // A null value leaves the previous content on screen.
        if (it == null) {
            return;
        }
        Glide.with(this).load(it.getPlayerCover()).into(cover);
        //设置主播文案
        updateTitle(it);
        //设置主播名字
        host.setText(it.getArtistName());
        //设置内容标题
        desc.setText(it.getTitle());
        // INVISIBLE rather than GONE keeps the header's space when there is no artist name.
        header1.setVisibility(TextUtils.isEmpty(it.getArtistName()) ? View.INVISIBLE : View.VISIBLE);
        // Only a resumed fragment replaces the service queue; other instances just update their
        // views.
        if (isResumed()) {
            syncPlaylist(it);
        }
        // Triggers the favor-state observer set up in onCreateView, which then sets the heart
        // icon.
        collectViewModel.checkFavor(it.id);
    }

    private void onQueueVersionChanged(Integer integer) {
        // Null never equals a non-null version, so onResume will resync.
        viewModel.syncedQueueVersion = null;
    }

    /**
     * Same push as playContent but without the play log.
     */
    private void syncPlaylist(VoiceContent voiceContent) {
        //设置播放列表同步到播放器里面
        MusicServiceUtils2.playAlbumContent(voiceContent, null, null);
        fmViewModel.changeQueue();
        viewModel.syncedQueueVersion = fmViewModel.getQueueVersion().getValue();
    }

    public void updateDiskAnimation() {
        // The animator is a static on BasePlayerActivity, built once and shared by every fragment.
        // One turn takes 12000 ms, restarts forever, and the linear interpolator keeps the speed
        // constant.
        if (BasePlayerActivity.rotationAnimator == null) {
            BasePlayerActivity.rotationAnimator = ObjectAnimator.ofFloat(360f);
            BasePlayerActivity.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            BasePlayerActivity.rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            BasePlayerActivity.rotationAnimator.setInterpolator(new LinearInterpolator());
            BasePlayerActivity.rotationAnimator.setDuration(12000); //旋转一圈的时长
        }

        // Attaches this view's listener only once. Copying the current angle first keeps the disk
        // from jumping before the next frame.
        if (updateListener == null) {
            disk.setRotation((float) BasePlayerActivity.rotationAnimator.getAnimatedValue());
            updateListener = this::onDiskRotation;
            BasePlayerActivity.rotationAnimator.addUpdateListener(updateListener);
        }

        //正在播放-》开始或继续旋转，否则暂停
        if (MusicServiceUtils2.isPlaying()) {
            // Starts an animator that was never started and resumes a paused one; together these
            // cover both first play and resume after pause.
            if (!BasePlayerActivity.rotationAnimator.isStarted()) {
                BasePlayerActivity.rotationAnimator.start();
            }
            if (BasePlayerActivity.rotationAnimator.isPaused()) {
                BasePlayerActivity.rotationAnimator.resume();
            }
        } else {
            // pause has no effect on an animator that isn't running.
            BasePlayerActivity.rotationAnimator.pause();
        }
    }

    public void favorCurrent() {
        // Does nothing while no content is loaded.
        Optional.ofNullable(viewModel.getCurrentVoice().getValue()).ifPresent(this::showPlaylists);
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered with the same getActivity() in onCreateView, so it is unregistered
        // there too.
        Optional.ofNullable(getActivity()).ifPresent(this::unregisterPlaybackReceiver);
        // Drops any pending refresh so the loop stops with the view.
        handler.removeMessages(1);
        // Removing the listener stops this view's disk from being driven by the shared animator
        // after the view is gone.
        if (updateListener != null && BasePlayerActivity.rotationAnimator != null) {
            BasePlayerActivity.rotationAnimator.removeUpdateListener(updateListener);
        }
        updateListener = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Unbinds only a binding this fragment made; the token is cleared so it is never released
        // twice.
        if (MusicServiceUtils2.playbackService != null && playerToken != null) {
            MusicServiceUtils2.unbindFromService(playerToken);
            playerToken = null;
        }
        super.onPause();
    }

    public void scheduleProgressUpdate(long delay) {
        // The message is obtained before the queue is cleared, but it isn't queued yet, so it
        // survives. After this only one refresh is ever pending; delay is in milliseconds.
        Message msg = handler.obtainMessage(1);
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Objects.equals also treats two nulls as equal, so a page with no recorded version and no
        // shared version skips syncing.
        if (Objects.equals(viewModel.syncedQueueVersion, fmViewModel.getQueueVersion().getValue())) {
            return; //队列没有改变
        }

        // With no service, syncing waits for onServiceConnected; otherwise the queue is pushed at
        // once.
        if (MusicServiceUtils2.playbackService == null) {
            bindPlayerService();
        } else {
            Optional.ofNullable(viewModel.getCurrentVoice().getValue()).ifPresent(this::syncPlaylist);
        }
    }

    //--------------------------------------MUSIC PLAYER ---------------------------------------
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Optional.ofNullable(viewModel.getCurrentVoice().getValue()).ifPresent(this::syncPlaylistOnConnected);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        //don't care
    }

    public final void bindPlayerService() {
        // A failed bind is only logged, and playerToken keeps its old value.
        try {
            playerToken = MusicServiceUtils2.bindToService(getActivity(), this);
            com.socks.library.KLog.debug("player bind service success");
        } catch (Exception e) {
            e.printStackTrace();
            com.socks.library.KLog.debug("player bind service fail");
        }
    }

    /**
     * 更新进度时候会调用这个方法，返回下次刷新的延迟
     */
    public long updateProgress() {
        // On blocked content whose id is the one playing, the progress controls are disabled, even
        // before the service check.
        if (viewModel.getCurrentVoice().getValue() != null) {
            if (((VoiceContent) viewModel.getCurrentVoice().getValue()).blockPlay()) {
                if (MusicServiceUtils2.getCurrentId() == viewModel.getCurrentVoiceId()) {
                    //当前播放即对应页面
                    setProgressEnabled(false);
                }
            }
        }

        // Polls every 100 ms until the service exists.
        if (MusicServiceUtils2.playbackService == null) {
            return 100L;
        }

        // Another item is playing, so this page's bar is left alone and polled again in 100 ms.
        if (MusicServiceUtils2.getCurrentId() != viewModel.getCurrentVoiceId()) {//播放列表不是当前页面
            return 100L;
        }

        try {
            long duration = MusicServiceUtils2.getDuration();
            // Playback position is capped at duration, and the seek position at the buffer
            // position, so the bar and label never run past their ends.
            long pos = Math.min(MusicServiceUtils2.getPlaybackPosition(), duration);
            long totalDuration = MusicServiceUtils2.getBufferPosition();

            long position = Math.min(MusicServiceUtils2.getSeekPosition(), totalDuration);

            // A negative position or no duration shows 0:00 and leaves the bar unchanged.
            if (pos < 0 || duration <= 0) {
                itemCurrentPosition.setText("0:00");
            } else {
                updateCurrentPosition(position);
                // Percent of duration, e.g. pos 30000 of 120000 ms gives 25. setProgress reports
                // fromUser false, so it triggers no seek.
                fmProgressBar.setProgress((int)(pos * 100/ MusicServiceUtils2.getDuration() ));
                // While paused, polling stays at 100 ms and the label's visibility is left as it
                // was.
                if (!MusicServiceUtils2.isPlaying()) {
                    return 100L;
                }
                itemCurrentPosition.setVisibility(View.VISIBLE);
            }
            // Aims the next refresh at the next whole second of playback, e.g. pos 12340 gives
            // remainder 340 and delay 660 ms.
            long remainder = pos % 1000;
            long delay = 1000 - remainder;
            // A very short wait is stretched, e.g. pos 12990 gives delay 10, so 100 ms is returned
            // instead.
            if (delay < 25) {
                return 100L;
            }

            return delay;

        } catch (Exception e) {
            // Service calls that throw are logged when they carry a message, then polling falls
            // back to 100 ms.
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            }
        }

        return 100L;
    }

    public final void updateCurrentPosition(long position) {
        // The service gives milliseconds and the formatter is passed whole seconds, e.g. 65400
        // becomes 65.
        itemCurrentPosition.setText(MusicServiceUtils2.formatDurationFull(getActivity(), position / 1000));
    }

    private void unregisterPlaybackReceiver(FragmentActivity activity) {
        LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(playbackStatus);
    }

    public void updateTitle(VoiceContent voiceContent) {
        // The reader title is the default, kept when there is no master or the master is neither
        // reader nor player.
        tvTitle.setText(R.string.fm_title_reader);

        if (!voiceContent.hasMaster()) {
            return;
        }
        if (voiceContent.master.isReader()) {
            tvTitle.setText(R.string.fm_title_reader);
        } else if (voiceContent.master.isPlayer()) {
            tvTitle.setText(R.string.fm_title_player);
        }
    }


    public void updatePlayerState() {
        try {

            MusicPlaybackTrack currentTrack = MusicServiceUtils2.getCurrentTrack();
            // Without a current track the page-match check is skipped and the views below are
            // refreshed anyway.
            if (currentTrack != null && currentTrack.voiceContent != null) {
                boolean isDifferent = viewModel.getCurrentVoice().getValue() == null
                        || ((VoiceContent) viewModel.getCurrentVoice().getValue()).id != currentTrack.voiceContent.id;
                // When the service plays other content, the play button shows and the progress
                // controls are disabled. Nothing else is refreshed, because the service data
                // belongs to the other item.
                btnPlayPause.setVisibility(isDifferent ? View.VISIBLE : View.GONE);
                setProgressEnabled(!isDifferent);//设置进度条是否禁用
                if (isDifferent) {
                    return;//！！无效数据不刷新
                }
            }
            // The buffer position is used as the total shown in the duration label.
            long duration = MusicServiceUtils2.getBufferPosition();
            String durationText = MusicServiceUtils2.formatDurationFull(getActivity(), duration / 1000);
            // Setting the text only when it changed avoids relayouts on every broadcast.
            if (!itemDuration.getText().equals(durationText)) {
                itemDuration.setText(durationText);
            }
            VoiceContent voiceContent = MusicServiceUtils2.getCurrentContent();
            // Trial content swaps the head info for the buy button and preview markers, and locks
            // the main bar.
            boolean isPreview = voiceContent != null && voiceContent.isTrial();
            buyAldu.setVisibility(isPreview ? View.VISIBLE : View.GONE);
            headInfoArea.setVisibility(isPreview ? View.GONE : View.VISIBLE);
            previewLabel.setVisibility(isPreview ? View.VISIBLE : View.GONE);
            previewRange.setVisibility(isPreview ? View.VISIBLE : View.GONE);

            ConstraintLayout.LayoutParams fmProgressBarLayoutParams = (ConstraintLayout.LayoutParams) fmProgressBar.getLayoutParams();
            // Margins reset first, so leaving a trial restores the full-width bar.
            fmProgressBarLayoutParams.rightMargin = 0;
            fmProgressBarLayoutParams.leftMargin = 0;
            // Maps the trial window onto the trial bar's width minus 32 dp, with float math to
            // avoid integer division. Example: duration 100000, trial 20000 to 50000, usable width
            // 600 px gives a left margin of 120 and a right margin of 300.
            if (isPreview && duration > 0) {
                fmProgressBarLayoutParams.rightMargin = (int) ((duration - voiceContent.getTrialEnd()) * 1.0F / (duration) * (trialProgressBar.getWidth() - DensityUtils.dpToPx(getContext(), 32F)));
                com.socks.library.KLog.d("seek_margin", fmProgressBarLayoutParams.rightMargin, voiceContent.getTrialEnd());
                fmProgressBarLayoutParams.leftMargin = (int) (voiceContent.getTrialStart() * 1.0F / duration * (trialProgressBar.getWidth() - DensityUtils.dpToPx(getContext(), 32F)));
            }
            fmProgressBar.setEnabled(!isPreview);
            fmProgressBar.setLayoutParams(fmProgressBarLayoutParams);

            // Refreshes the progress views almost at once after a state change.
            scheduleProgressUpdate(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度条背景和当前进度条是否可以拖动
     *
     * @param enable 是否启用
     */
    public void setProgressEnabled(boolean enable) {
        // A disabled panel is also drawn at half opacity.
        progressPanel.setEnabled(enable);
        progressPanel.setAlpha(enable ? 1F : 0.5F);
        fmProgressBar.setEnabled(enable);
    }

    /**
     * The bar runs from 0 to 100 as a percent. Only user drags seek, e.g. 25 on a 200000 ms track
     * seeks to 50000 ms; progress set by updateProgress is ignored here.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar bar, int i, boolean fromUser) {
            if (fromUser) {
                long pro = i * MusicServiceUtils2.getDuration() / 100;

                MusicServiceUtils2.seekTo(pro);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };
}
