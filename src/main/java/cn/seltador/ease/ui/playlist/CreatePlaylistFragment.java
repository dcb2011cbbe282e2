/*
 * Opens as a dialog in one of two modes: create, where the mediaId argument defaults to -1, or
 * rename, where a PlaylistContent is given. The confirm button sends the trimmed name to a
 * PlaylistActionViewModel owned by this dialog. Both result streams of that view model end in
 * onSaved, which either shows the error and keeps the dialog open, or reloads the session-wide
 * playlist list, notifies the parent and dismisses. A parent is notified only when the dialog was
 * shown with that parent's child fragment manager.
 */
package cn.seltador.ease.ui.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.repository.Result;

import app.state.SessionStoreOwner;
import app.ui.playlist.PlaylistActionViewModel;
import app.ui.playlist.PlaylistListViewModel;

/**
 * Asks for a name and creates a playlist, with one voice in it when a media id is given, or renames
 * the playlist it is given. The shared playlist list is reloaded, and a parent fragment that is a
 * {@link PlaylistSaveListener} hears about the new or renamed playlist. The server judges the name
 * (an empty one is refused with its message).
 */
public class CreatePlaylistFragment extends DialogFragment {

    /**
     * Implemented by a parent fragment to hear about a saved playlist. It is looked up through
     * getParentFragment, never through the activity.
     */
    public interface PlaylistSaveListener {
        void onPlaylistCreated(PlaylistContent playlist);

        void onPlaylistEdited(PlaylistContent playlist);
    }

    public static void showCreateDialog(FragmentManager fragmentManager) {
        // -1 means "no voice": the new playlist starts empty.
        showCreateDialog(fragmentManager, -1);
    }

    /**
     * A mediaId other than -1 is added to the new playlist. The dialog tag
     * "create_playlist_dialog" differs from the rename tag.
     */
    public static void showCreateDialog(FragmentManager fragmentManager, long mediaId) {
        CreatePlaylistFragment fragment = new CreatePlaylistFragment();
        Bundle args = new Bundle();
        args.putLong("mediaId", mediaId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "create_playlist_dialog");
    }

    /**
     * No mediaId is stored here, so onCreateView reads the default -1. The non-null "playlist"
     * argument switches the dialog to rename mode.
     */
    public static void showEditDialog(FragmentManager fragmentManager, PlaylistContent playlist) {
        CreatePlaylistFragment fragment = new CreatePlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable("playlist", playlist);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "edit_playlist_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_playlist, container, false);
        // -1 when the argument is absent, which is the case for rename dialogs.
        long mediaId = requireArguments().getLong("mediaId", -1);
        PlaylistActionViewModel viewModel = new ViewModelProvider(this).get(PlaylistActionViewModel.class);
        // Null in create mode. Non-null switches both the title and the confirm action to
        // renaming.
        PlaylistContent editing = (PlaylistContent) requireArguments().getSerializable("playlist");
        EditText name = view.findViewById(R.id.name);
        if (editing != null) {
            ((TextView) view.findViewById(R.id.title)).setText(R.string.playlist_rename);
            name.setText(editing.name);
        }
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (editing != null) {
                // A rename passes the playlist's id and -1 as the media id, so no voice is added.
                viewModel.createPlaylist(editing.id, text, -1);
            } else {
                // A creation passes the typed name and the media id, where -1 means no voice.
                viewModel.loadByCode(text, mediaId);
            }
        });
        // The false flag makes getKeyResult outcomes report as creations and getCreateResult
        // outcomes as renames. Both observers are bound to the view's lifecycle, so they stop when
        // the dialog's view is destroyed.
        viewModel.getKeyResult().observe(getViewLifecycleOwner(), result -> onSaved(result, false));
        viewModel.getCreateResult().observe(getViewLifecycleOwner(), result -> onSaved(result, true));
        return view;
    }

    /**
     * On failure only a toast appears and the dialog stays open for another try. On success the
     * list is reloaded before the parent is told and the dialog closes.
     */
    private void onSaved(Result<PlaylistContent> result, boolean edited) {
        if (!result.isSuccess()) {
            result.showErrorToast(getContext());
            return;
        }
        // The list view model comes from the session-wide store, so every screen sharing it sees
        // the reload.
        new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class).loadPlaylists();
        if (getParentFragment() instanceof PlaylistSaveListener) {
            PlaylistSaveListener listener = (PlaylistSaveListener) getParentFragment();
            if (edited) {
                listener.onPlaylistEdited(result.getData());
            } else {
                listener.onPlaylistCreated(result.getData());
            }
        }
        dismiss();
    }
}
