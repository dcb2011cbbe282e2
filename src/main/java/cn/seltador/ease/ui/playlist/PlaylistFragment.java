/*
 * Shows one playlist passed in the "playlist" argument. The optional header is controlled by
 * "show_header". A fragment-scoped PlaylistDetailViewModel loads the playlist and its voices, and
 * observers update the header, the list and the empty view. Renames go through a child
 * CreatePlaylistFragment that calls back onPlaylistEdited. Deletions and removals go to the view
 * model, and a successful delete reloads the session playlist list and leaves. Playing a voice
 * needs the hosting activity to be a PlayerPanel.
 */
package cn.seltador.ease.ui.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.player.PlayerPanel;
import app.recycler.ToastUtils;
import app.state.SessionStoreOwner;
import app.state.UpcomingContent;
import app.ui.content.ContentClickListener;
import app.ui.content.VoiceAdapter;
import app.ui.playlist.PlaylistDetailViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.util.MusicServiceUtils2;

/**
 * One playlist: its name, count and cover over its voices. Tapping a voice plays it within the
 * playlist; a voice that needs membership asks for login or opens the VIP center first. The
 * toolbar's menu renames or deletes the playlist, and a long press takes a voice out of it.
 */
public class PlaylistFragment extends BaseFragment implements ContentClickListener, CreatePlaylistFragment.PlaylistSaveListener {

    /**
     * Scoped to this fragment, so each open playlist screen loads its own data.
     */
    public PlaylistDetailViewModel viewModel;
    public VoiceAdapter adapter;

    public static void openFromExplore(ExploreFragment fragment, PlaylistContent playlist, boolean showHeader) {
        open(fragment, playlist, showHeader);
    }

    public static void openFromFavor(FavorFragment fragment, PlaylistContent playlist, boolean showHeader) {
        open(fragment, playlist, showHeader);
    }

    /**
     * Both public entry points end here and navigate the caller's nav controller to
     * playlistFragment with the playlist and the header flag.
     */
    private static void open(Fragment from, PlaylistContent playlist, boolean showHeader) {
        Bundle args = new Bundle();
        args.putSerializable("playlist", playlist);
        args.putBoolean("show_header", showHeader);
        NavHostFragment.findNavController(from).navigate(R.id.playlistFragment, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        PlaylistContent playlist = (PlaylistContent) requireArguments().getSerializable("playlist");
        viewModel = new ViewModelProvider(this).get(PlaylistDetailViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> NavHostFragment.findNavController(this).navigateUp());
        toolbar.inflateMenu(R.menu.menu_playlist);
        // The rename item opens the edit dialog in the child fragment manager, which makes this
        // fragment its listener. Every other menu item is treated as delete and asks for
        // confirmation first.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_rename) {
                CreatePlaylistFragment.showEditDialog(getChildFragmentManager(), viewModel.getCurrentPlaylist().getValue());
            } else {
                new MaterialAlertDialogBuilder(getContext(), R.style.Wed_App_MaterialAlertDialog)
                        .setMessage(R.string.playlist_delete_confirm)
                        .setNegativeButton(R.string.share_cancel, null)
                        .setPositiveButton(R.string.playlist_delete, (dialog, which) -> viewModel.deletePlaylist())
                        .show();
            }
            return true;
        });
        View header = view.findViewById(R.id.header);
        // The header is hidden when "show_header" is false or missing.
        header.setVisibility(requireArguments().getBoolean("show_header") ? View.VISIBLE : View.GONE);
        TextView title = view.findViewById(R.id.title);
        TextView count = view.findViewById(R.id.count);
        ImageView cover = view.findViewById(R.id.cover);
        View emptyView = view.findViewById(R.id.empty_layout);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with whatever voice list is held now, which may be null before
        // loading. The voices observer then replaces it.
        adapter = new VoiceAdapter(viewModel.getVoices().getValue(), playlist.id, IdType.Playlist, this);
        list.setAdapter(adapter);

        viewModel.getCurrentPlaylist().observe(getViewLifecycleOwner(), current -> {
            toolbar.setTitle(current.getSafeTitle());
            title.setText(current.getSafeTitle());
            // The count is shown as a number followed by 首, for example 12 becomes "12首".
            count.setText(String.format("%d首", current.count));
            Glide.with(this).load(current.imgUrl).into(cover);
        });
        viewModel.getVoices().observe(getViewLifecycleOwner(), voices -> {
            adapter.setItems(voices);
            // The empty view shows for both a null list and an empty list.
            emptyView.setVisibility(voices == null || voices.isEmpty() ? View.VISIBLE : View.GONE);
        });
        // A failed delete shows its error and stays. A successful one reloads the shared playlist
        // list and navigates back.
        viewModel.deleteResult.observe(getViewLifecycleOwner(), result -> {
            if (!result.isSuccess()) {
                result.showErrorToast(getContext());
                return;
            }
            new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class).loadPlaylists();
            NavHostFragment.findNavController(this).navigateUp();
        });
        // Starts loading the given playlist. The observers registered above show what it
        // publishes.
        viewModel.selectPlaylist(playlist);
        return view;
    }

    @Override
    public void onVoiceViewClick(View view, VoiceContent voiceContent) {
        new MaterialAlertDialogBuilder(getContext(), R.style.Wed_App_MaterialAlertDialog)
                .setMessage(getString(R.string.playlist_remove_confirm, voiceContent.getTitle()))
                .setNegativeButton(R.string.share_cancel, null)
                .setPositiveButton(R.string.playlist_remove, (dialog, which) -> viewModel.removeMediaFromPlaylist(voiceContent.id))
                .show();
    }

    @Override
    public void onPlaylistCreated(PlaylistContent playlist) {
    }

    /** A rename: the header and the shared playlist list show the new name. */
    @Override
    public void onPlaylistEdited(PlaylistContent playlist) {
        viewModel.updateCurrentPlaylist(playlist);
    }

    /**
     * Upcoming voices only show their release hint and never play. Any other voice plays in the
     * context of the current playlist id.
     */
    @Override
    public void onVoiceAtPosition(int position, VoiceContent voiceContent, boolean playAli, String title) {
        if (voiceContent.isForecast()) {
            ToastUtils.makeToastWithText(getContext(), UpcomingContent.getInstance().getReleaseHint(voiceContent.id), Toast.LENGTH_SHORT).show();
            return;
        }
        long playlistId = viewModel.getCurrentPlaylist().getValue().id;
        Runnable play = () -> {
            // The panel is told the voice together with whether playback really started.
            boolean playing = MusicServiceUtils2.playContent(voiceContent, playlistId, IdType.Playlist, null);
            ((PlayerPanel) getActivity()).setVoiceContent(voiceContent, playing);
        };
        // A voice that blocks play goes through the panel's login check with play as the
        // continuation. The second action opens the VIP center for this voice. Other voices play
        // immediately.
        if (voiceContent.blockPlay()) {
            ((PlayerPanel) getActivity()).requireLogin(getViewLifecycleOwner(), play,
                    () -> VipCenterActivity.startWithId(getContext(), true, voiceContent.id));
        } else {
            play.run();
        }
    }
}
