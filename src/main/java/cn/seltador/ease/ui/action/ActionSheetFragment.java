/*
 * Shows a bottom sheet listing actions for one VoiceContent passed in through the "voice"
 * argument, and runs whichever action is tapped. show() packs the content into the arguments and
 * onCreate unpacks it. onCreateView then builds the action list from one of two array resources
 * and wires the download result observer, and onActionClick dispatches on the tapped action id.
 * Share, favor and enqueue hand off to another sheet or the player service and dismiss right away.
 * Download instead waits for the result that DownloadViewModel publishes.
 */
package cn.seltador.ease.ui.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.player.ShareLinkSheetFragment;
import cn.seltador.ease.ui.playlist.PlaylistsSheetFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.ui.action.ActionAdapter;
import app.ui.action.DownloadViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment that shows the actions for a single voice as a modal bottom sheet.
 */
public class ActionSheetFragment extends BaseBottomSheetDialogFragment implements ActionAdapter.ActionListener {

    /**
     * Set from the "voice" argument in onCreate. If it stays null, every action click does nothing
     * but call dismissAllowingStateLoss().
     */
    public VoiceContent voiceContent;
    /**
     * Obtained from SessionStoreOwner's store rather than this fragment's, so the same instance
     * can outlive the sheet. onCreateView asks it to load playlists each time the view is built.
     */
    public PlaylistListViewModel playlistViewModel;
    /**
     * Scoped to this fragment. Its download result LiveData drives the toast and the dismissal set
     * up in onCreateView.
     */
    public DownloadViewModel downloadViewModel;

    /**
     * Stores the content under the "voice" key that onCreate reads back, and shows the sheet with
     * the add_to_actions_dialog tag. putSerializable accepts the value without a cast, so
     * VoiceContent must be Serializable.
     */
    public static void show(FragmentManager fragmentManager, VoiceContent voiceContent) {
        ActionSheetFragment dialog = new ActionSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("voice", voiceContent);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "add_to_actions_dialog");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog itself is created, for the bottom-sheet
        // theme overlay to take effect.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_Wed_BottomSheetDialog);
        Bundle args = getArguments();
        // Fragment arguments are kept when the fragment is recreated, so the content is read back
        // here after a restore as well.
        if (args != null) {
            voiceContent = (VoiceContent) args.getSerializable("voice");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The download view model belongs to this fragment, while the playlist view model comes
        // from the shared session store.
        downloadViewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        playlistViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        playlistViewModel.loadPlaylists();

        View view = inflater.inflate(R.layout.dialog_action_list, container, false);

        // Set the adapter
        RecyclerView list = view.findViewById(R.id.list);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        list.setItemAnimator(itemAnimator);
        Context context = view.getContext();
        list.setLayoutManager(new LinearLayoutManager(context));
        // canShare picks the array: a voice that can be shared gets more_action_actions, anything
        // else gets more_action_actions_qe. A null voice maps to false, so it also gets the second
        // array.
        TypedArray actions = getResources().obtainTypedArray(Optional.ofNullable(voiceContent)
                .map(VoiceContent::canShare)
                .orElse(false) ? R.array.more_action_actions : R.array.more_action_actions_qe);
        int[] actionIds = new int[actions.length()];
        for (int i = 0; i < actionIds.length; i++) {
            // Each entry is read as a resource id. An entry without one yields 0, which matches no
            // case in onActionClick.
            actionIds[i] = actions.getResourceId(i, 0);
        }
        // The TypedArray must be recycled after use. The ids are copied into actionIds first so
        // nothing reads it afterwards.
        actions.recycle();
        list.setAdapter(new ActionAdapter(actionIds, this));
        // The download branch of onActionClick never calls dismissAllowingStateLoss(). This observer calls it once a
        // result arrives, whether the result is success or failure.
        downloadViewModel.getDownloadResult().observe(getViewLifecycleOwner(), new Observer<Result<Long>>() {
            @Override
            public void onChanged(Result<Long> result) {
                if (result.isSuccess()) {
                    ToastUtils.makeToast(getContext(), R.string.tip_download_started, Toast.LENGTH_SHORT).show();
                } else {
                    result.showErrorToast(getContext());
                }
                // dismissAllowingStateLoss avoids an IllegalStateException if the result arrives
                // after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onActionClick(int actionId) {
        if (voiceContent == null) {
            dismissAllowingStateLoss();
            return;
        }
        // An action id not listed here falls through the switch and leaves the sheet open.
        switch (actionId) {
            case R.id.action_share: {
                Map<String, String> params = new HashMap<>();
                // Analytics values are all strings, so ids and flags are concatenated with "" to
                // convert them.
                params.put("media_id", voiceContent.id + "");
                params.put("member_id", UserSession.getInstance().getMemberId() + "");
                params.put("is_vip", UserSession.getInstance().isVip() + "");
                // getContext() is null once the fragment is detached. In that case the analytics
                // event is skipped, but the log and the share sheet still run.
                Optional.ofNullable(getContext()).ifPresent(context -> {
                    AnalyticsHelper.onEventWithParams(context, "share_click", params);
                });
                SendLogWorker.sendLog("shareStatus", "action=click, from=sheet");
                // 打开分享列表
                ShareLinkSheetFragment.show(
                        getParentFragmentManager(),
                        voiceContent);
                // The share sheet is added to the same parent manager as a sibling, so dismissing
                // this sheet afterwards does not remove it.
                dismissAllowingStateLoss();
                break;
            }
            case R.id.action_download: {
                Optional.ofNullable(getContext()).ifPresent(context -> AnalyticsHelper.onEvent(context, "playdownload_click"));
                SendLogWorker.sendLog("downloadStatus", "action=click, from=sheet");
                // Download and favor use the same gate order. A non-VIP user goes through
                // requireVip. A limited user who is over the limit is sent to the VIP center. Only
                // then does the action run. These early returns skip dismissAllowingStateLoss().
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> openVipFromDownload());
                    // openVipFromDownload is handed to requireVip as the callback it may run. It
                    // opens the VIP center tagged "download".
                    return;
                }
                if (UserSession.getInstance().isLimitedUser() && RestrictManager.getInstance().isOverLimit()) {
                    // The true flag and the download_limit tag are passed on to the VIP center,
                    // and the sheet stays showing.
                    VipCenterActivity.startFrom(getContext(),true, "download_limit");
                    return;
                }
                if (voiceContent == null)
                    break;
                // Off Wi-Fi, the download starts only if the user confirms. The negative button
                // has no listener, so no result arrives and the sheet stays open.
                if (!Optional.ofNullable(getContext()).map(NetworkUtils::isWifiConnected).orElse(false)) {
                    new MaterialAlertDialogBuilder(getContext(), R.style.Wed_App_MaterialAlertDialog)
                            .setMessage(R.string.dialog_wifi_download_settings_title)
                            .setNegativeButton(R.string.wifi_download_negative_btn, null)
                            .setPositiveButton(R.string.wifi_download_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadViewModel.downloadVoice(voiceContent);
                                }
                            })
                            .show();
                } else {
                    downloadViewModel.downloadVoice(voiceContent);
                }
                break;
            }
            case R.id.action_collect: {
                // The favor log line records isPayVip and is sent before the analytics event, the
                // reverse of the download order.
                SendLogWorker.sendLog("favorStatus", "action=click, vip=" + UserSession.getInstance().isPayVip() + ", type=single, from=sheet");
                Optional.ofNullable(getContext()).ifPresent(context -> AnalyticsHelper.onEvent(context, "collection_click"));
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> openVipFromFavor());
                    return;
                }
                if (UserSession.getInstance().isLimitedUser() && RestrictManager.getInstance().isOverLimit()) {
                    VipCenterActivity.startFrom(getContext(), true, "favor_limit");
                    return;
                }
                // Favor adds a login gate that download does not have. A user who is not logged in
                // is sent to LoginActivity and the sheet stays.
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.start(getContext());
                    return;
                }
                // Only the content id is passed to the playlist picker.
                PlaylistsSheetFragment.showAddToPlaylist(
                        getParentFragmentManager(), voiceContent.id);
                dismissAllowingStateLoss();
                break;
            }
            case R.id.action_add: {
                SendLogWorker.sendLog("enqueueStatus", "action=click, vip=" + UserSession.getInstance().isPayVip() + ", type=single, from=sheet");
                // Nothing is queued without a context, but the sheet is still dismissed.
                Optional.ofNullable(getContext()).ifPresent(context -> enqueueVoice(context));
                dismissAllowingStateLoss();
                break;
            }
        }
    }

    /**
     * Hands the current voice to MusicServiceUtils2.enqueueContent. It is called only from the
     * action_add branch, and only with a non-null context.
     */
    private void enqueueVoice(Context context) {
        MusicServiceUtils2.enqueueContent(context, voiceContent);
    }

    /**
     * Callback given to requireVip in the favor branch. It opens the VIP center tagged "favor" and
     * writes a debug log line.
     */
    private void openVipFromFavor() {
        VipCenterActivity.startFrom(getContext(), true, "favor");
        KLog.d("not vip");
    }

    /**
     * Callback given to requireVip in the download branch. It works the same as openVipFromFavor
     * but uses the "download" tag.
     */
    private void openVipFromDownload() {
        VipCenterActivity.startFrom(getContext(), true, "download");
        KLog.d("not vip");
    }
}
