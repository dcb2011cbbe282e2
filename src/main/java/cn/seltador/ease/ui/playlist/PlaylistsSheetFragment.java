/*
 * Bottom sheet that adds one media item, given by id in the arguments, to a playlist the user
 * taps. It shows the shared, session-scoped playlist list, reloaded when the view is built. A tap
 * sends an add request through an action view model, and its result LiveData is observed here. On
 * success the list is reloaded, the activity's player view model rechecks payment for the media, a
 * toast names the playlist and the sheet closes. The header hands the same media id to the
 * create-playlist dialog and closes this sheet.
 */
package cn.seltador.ease.ui.playlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;

import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.share2.VoicePlayViewModel;
import app.ui.content.CompactPlaylistAdapter;
import app.ui.content.PlaylistAdapter2;
import app.ui.playlist.PlaylistActionViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.util.DeviceInfo;
import app.recycler.ToastUtils;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class PlaylistsSheetFragment extends BaseBottomSheetDialogFragment implements PlaylistAdapter2.Listener {

    public PlaylistActionViewModel addMediaViewModel;
    public PlaylistListViewModel playlistViewModel;
    public VoicePlayViewModel sharedViewModel;
    /**
     * -1 means no media; item taps are ignored for any value of zero or below.
     */
    public long mediaId = -1;

    public PlaylistsSheetFragment() {
    }

    /**
     * The id travels in the arguments rather than a setter, so onCreate can read it back after the
     * fragment is recreated.
     */
    public static void showAddToPlaylist(FragmentManager fragmentManager, long mediaId) {
        PlaylistsSheetFragment fragment = new PlaylistsSheetFragment();
        Bundle args = new Bundle();
        args.putLong("mediaId", mediaId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "add_to_playlist_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom bottom-sheet theme changes
        // the look.
        int style = 0;
        int theme = R.style.BottomSheetDialogTheme;
        setStyle(style, theme);

        Bundle data = getArguments();
        if(data != null) {
            // A missing key also leaves the id at -1.
            mediaId = data.getLong("mediaId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Activity-scoped, so checkPay after an add reaches the same player state the host
        // activity shows.
        sharedViewModel = ViewModelProviders.of(getActivity()).get(VoicePlayViewModel.class);
        addMediaViewModel = new ViewModelProvider(this).get(PlaylistActionViewModel.class);
        playlistViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        playlistViewModel.loadPlaylists();

        View view = inflater.inflate(R.layout.dialog_playlists_sheet, container, false);

        // The default title is replaced with fixed text only when the restriction manager asks for
        // it.
        if(RestrictManager.getInstance().showFavorTitle()) {
            TextView title = view.findViewById(R.id.title);
            title.setText("选择收藏夹");
        }

        RecyclerView recyclerView = view.findViewById(R.id.list);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<PlaylistContent> playlists = playlistViewModel.getPlaylists().getValue();
        CompactPlaylistAdapter adapter = new CompactPlaylistAdapter(playlists, PlaylistsSheetFragment.this);
        adapter.setSource(DeviceInfo.platformTag(this, getContext()));
        recyclerView.setAdapter(adapter);

        playlistViewModel.getPlaylists().observe(getViewLifecycleOwner(), items -> {
            adapter.setItems(items);
            boolean empty = items == null || items.isEmpty();
        });

        // Add results arrive here rather than in onItemClick, because the request completes
        // asynchronously.
        addMediaViewModel.getIdResult().observe(getViewLifecycleOwner(), this::onAddResult);
        return view;
    }

    @Override
    public void onHeaderClick() {
        // Shown with the parent's manager so the new dialog survives this sheet being dismissed
        // right after; it receives the media id so creation can carry the pending item.
        CreatePlaylistFragment.showCreateDialog(getParentFragmentManager(), mediaId);
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(PlaylistContent item, boolean selected) {
        if(item == null) return;
        // Guards against a sheet opened without a valid media id, for example the default -1.
        if(mediaId <= 0) return;
        addMediaViewModel.addToPlaylist(item, mediaId);
    }

    private void onAddResult(Result<PlaylistContent> result) {
        if(result.isSuccess()) {
            // Reloading the shared list lets every screen observing it pick up the changed
            // playlist.
            playlistViewModel.loadPlaylists();
            sharedViewModel.checkPay(mediaId);
            // The success result carries the target playlist, whose name fills the toast text.
            ToastUtils.makeToastWithText(getContext(), String.format("已添加到%s", result.getData().name), Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }else{
            result.showErrorToast(getContext());
        }
    }
}
