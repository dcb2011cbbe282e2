package cn.seltador.ease.ui.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;

import app.state.SessionStoreOwner;
import app.ui.playlist.PlaylistActionViewModel;
import app.ui.playlist.PlaylistListViewModel;

/**
 * Asks for a name and creates a playlist, with one voice in it when a media id is given. The
 * shared playlist list is reloaded, and a parent fragment that is a {@link PlaylistSaveListener}
 * hears about the new playlist.
 */
public class CreatePlaylistFragment extends DialogFragment {

    public interface PlaylistSaveListener {
        void onPlaylistCreated(PlaylistContent playlist);

        void onPlaylistEdited(PlaylistContent playlist);
    }

    public static void showCreateDialog(FragmentManager fragmentManager) {
        showCreateDialog(fragmentManager, -1);
    }

    public static void showCreateDialog(FragmentManager fragmentManager, long mediaId) {
        CreatePlaylistFragment fragment = new CreatePlaylistFragment();
        Bundle args = new Bundle();
        args.putLong("mediaId", mediaId);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "create_playlist_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_playlist, container, false);
        long mediaId = requireArguments().getLong("mediaId", -1);
        PlaylistActionViewModel viewModel = new ViewModelProvider(this).get(PlaylistActionViewModel.class);
        EditText name = view.findViewById(R.id.name);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                viewModel.loadByCode(text, mediaId);
            }
        });
        viewModel.getKeyResult().observe(getViewLifecycleOwner(), result -> {
            if (!result.isSuccess()) {
                result.showErrorToast(getContext());
                return;
            }
            new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class).loadPlaylists();
            if (getParentFragment() instanceof PlaylistSaveListener) {
                ((PlaylistSaveListener) getParentFragment()).onPlaylistCreated(result.getData());
            }
            dismiss();
        });
        return view;
    }
}
