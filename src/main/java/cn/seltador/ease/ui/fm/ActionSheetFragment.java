/*
 * Shows a bottom sheet of actions (favorite, add to queue, download, share) for one VoiceContent
 * passed in through show(). onCreate reads the content from the arguments. onCreateView then
 * builds the view models, the action list and the download-result observer, so actions only work
 * once the view exists. The adapter calls back into onActionSelected. That method checks the user
 * session's VIP, limit and login state and then logs, opens another sheet or screen, or starts a
 * download. Most actions dismiss the sheet right away, but a download dismisses it only when its
 * result arrives through the observer.
 */
package cn.seltador.ease.ui.fm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import app.ui.playlist.PlaylistListViewModel;
import voice.ActionAdapter;
import voice.VoiceDownloadViewModel;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

public class ActionSheetFragment extends BaseBottomSheetDialogFragment implements ActionAdapter.OnActionListener {

    /**
     * Obtained from the SessionStoreOwner singleton's store, so this instance is shared with any
     * other code that asks that owner for a PlaylistListViewModel.
     */
    public PlaylistListViewModel userViewModel;
    public VoiceContent voiceContent;
    /**
     * Scoped to this fragment; its result LiveData drives the dismissal after a download.
     */
    public VoiceDownloadViewModel mediaViewModel;

    /**
     * Opens the VIP center with source "favor"; passed as the callback to requireVip when a
     * non-VIP taps favorite.
     */
    private void goVipForFavor() {
        VipCenterActivity.startFrom(getContext(), true, "favor");
        KLog.d("not vip");
    }

    private void addToQueue(Context context) {
        MusicServiceUtils2.enqueueContent(context, voiceContent);
    }

    /**
     * Same as goVipForFavor but with source "download", used by the download action.
     */
    private void goVipForDownload() {
        VipCenterActivity.startFrom(getContext(), true, "download");
        KLog.d("not vip");
    }


    /**
     * The content is stored under the "voice" key, which onCreate reads back. The sheet is shown with
     * the tag "add_to_actions_dialog".
     */
    public static void show(FragmentManager fragmentManager, VoiceContent voice) {
        final ActionSheetFragment fragment = new ActionSheetFragment();
        final Bundle args = new Bundle();
        args.putSerializable("voice", voice);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "add_to_actions_dialog");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; setStyle has to run here, before the dialog is
        // created, for the theme to apply.
        setStyle(0, R.style.BottomSheetDialogTheme);
        Bundle args = getArguments();
        // Without arguments voiceContent stays null, and every action then only calls dismissAllowingStateLoss() and
        // returns.
        if (args != null) {
            voiceContent = (VoiceContent) args.getSerializable("voice");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mediaViewModel = new ViewModelProvider(this).get(VoiceDownloadViewModel.class);
        userViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        // Playlists are requested each time the view is created.
        userViewModel.loadPlaylists();
        final View view = inflater.inflate(R.layout.fragment_fm_action_sheet, container, false);
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        view.getContext();
        // The action ids come from a resource array rather than code, so the set of actions shown
        // can be changed in resources.
        final TypedArray typedArray = getResources().obtainTypedArray(R.array.more_action_actions_fm);
        final int length = typedArray.length();
        final int[] actionIds = new int[length];
        for (int i = 0; i < length; ++i) {
            // An entry that is not a resource reference yields 0 here.
            actionIds[i] = typedArray.getResourceId(i, 0);
        }
        // The ids have already been copied into actionIds, because a TypedArray must not be read
        // after recycle().
        typedArray.recycle();
        final ActionAdapter adapter = new ActionAdapter(actionIds, this);
        recyclerView.setAdapter(adapter);

        // Both success and failure show a toast, then call dismissAllowingStateLoss().
        mediaViewModel.getResult().observe(getViewLifecycleOwner(), new Observer<Result<Long>>() {
            @Override
            public void onChanged(Result<Long> longResult) {
                if (longResult.isSuccess()) {
                    ToastUtils.makeToast(getContext(), R.string.download_success, Toast.LENGTH_SHORT).show();
                } else {
                    longResult.showErrorToast(getContext());
                }
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onActionSelected(int id) {
        if (voiceContent == null) {
            dismissAllowingStateLoss();
            return;
        }
        // An id that matches no case does nothing and leaves the sheet open.
        switch (id) {
            case R.id.action_favorite:
                SendLogWorker.sendLog("favorStatus", "action=click, vip="+ UserSession.getInstance().getVipStatus()+", type=single, from=sheet");
                Optional.ofNullable(getContext()).ifPresent(context -> AnalyticsHelper.onEvent(context,"collection_click"));
                // Both VIP branches cast the host activity to BasePlayerActivity, so this sheet
                // must be shown from such an activity. Non-VIPs go through requireVip with
                // goVipForFavor as its callback, and the sheet stays open.
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> goVipForFavor());
                } else {
                    // A limited VIP who is over the limit is sent to the VIP center with the
                    // "favor_limit" source. This path and the login path do not call dismissAllowingStateLoss().
                    if (UserSession.getInstance().isLimitedUser() && RestrictManager.getInstance().isOverLimit()) {
                        VipCenterActivity.startFrom(getContext(), true, "favor_limit");
                    } else {
                        if (UserSession.getInstance().isLoggedIn()) {
                            // The playlist sheet is added to the parent fragment manager, so it
                            // stays up after this sheet is dismissed on the next line.
                            PlaylistsSheetFragment.showAddToPlaylist(getParentFragmentManager(), voiceContent.id);
                            dismissAllowingStateLoss();
                        } else {
                            LoginActivity.start(getContext());
                        }
                    }
                }
                break;
            case R.id.action_add_2_queue:
                SendLogWorker.sendLog("enqueueStatus", "action=click, vip="+UserSession.getInstance().getVipStatus()+", type=single, from=sheet");
                // If the fragment is detached, nothing is queued, but the sheet is still
                // dismissed.
                Optional.ofNullable(getContext()).ifPresent(context -> addToQueue(context));
                dismissAllowingStateLoss();
                break;
            case R.id.action_download:
                Optional.ofNullable(getContext()).ifPresent(context -> AnalyticsHelper.onEvent(context,"playdownload_click"));
                SendLogWorker.sendLog("downloadStatus", "action=click, from=sheet");
                // As with favorite, a non-VIP goes through requireVip, here with goVipForDownload
                // as the callback.
                if (!UserSession.getInstance().isVip()) {
                    ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, () -> goVipForDownload());
                } else {
                    if (UserSession.getInstance().isLimitedUser() && RestrictManager.getInstance().isOverLimit()) {
                        VipCenterActivity.startFrom(getContext(), true, "download_limit");
                    } else {
                        if (voiceContent == null) {
                            break;
                        }
                        // When getContext() gives null, the network counts as not Wi-Fi, so the
                        // confirmation dialog is shown.
                        final boolean isWifi = Optional.ofNullable(getContext()).map(context -> NetworkUtils.isWifiConnected(context)).orElse(false);
                        if (!isWifi) {
                            // Off Wi-Fi, the user must confirm. Cancel does nothing, while the
                            // positive button starts the download, whose result later dismisses
                            // the sheet through the observer.
                            new com.google.android.material.dialog.MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Confirm)
                                    .setMessage(R.string.download_network_tip)
                                    .setNegativeButton(R.string.download_cancel, null)
                                    .setPositiveButton(R.string.download_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mediaViewModel.download(voiceContent);
                                        }
                                    }).show();
                            // Leaves the sheet open while the dialog is shown.
                            return;
                        }
                        // On Wi-Fi the download starts at once; no dismissal happens here because
                        // the observer does it when the result arrives.
                        mediaViewModel.download(voiceContent);
                        break;
                    }
                }
                break;
            case R.id.action_share:
                final Map<String, String> params = new HashMap<>();
                // Each value is made a String by concatenation with "". For example, id 42 becomes
                // "42" and a VIP user gives is_vip "true".
                params.put("media_id", "" + voiceContent.id);
                params.put("member_id", "" + UserSession.getInstance().getMemberId());
                params.put("is_vip", "" + UserSession.getInstance().isVip());
                Optional.ofNullable(getContext()).ifPresent(context -> AnalyticsHelper.onEventWithParams(context,"share_click", params));
                SendLogWorker.sendLog("shareStatus", "action=click, from=sheet");
                // As with the playlist sheet, the share sheet goes on the parent fragment manager
                // before this sheet closes.
                ShareLinkSheetFragment.show(getParentFragmentManager(), voiceContent);
                dismissAllowingStateLoss();
                break;
        }
    }
}
