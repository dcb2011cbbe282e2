/*
 * Lists the user's playlists in a grid whose header opens playlist creation and whose items open a
 * playlist screen. The playlist view model comes from the session-wide store, so its list is
 * shared with other screens and is reloaded each time the view is built. LiveData drives the
 * adapter and the column count. Header taps and item taps pass the same chain of checks: VIP, then
 * the unpaid-VIP limit, then a profile. A created playlist is then opened in whichever parent
 * fragment hosts this grid.
 */
package cn.seltador.ease.ui.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.player.BasePlayerActivity;
import cn.seltador.ease.ui.explore.ExploreFragment;
import cn.seltador.ease.ui.favor.FavorFragment;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.state.UserSession;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.ui.content.PlaylistHeaderAdapter;
import app.ui.playlist.PlaylistActionViewModel;
import app.ui.playlist.PlaylistListViewModel;
import app.util.DeviceInfo;

import com.socks.library.KLog;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class PlaylistGridFragment extends BaseFragment implements PlaylistHeaderAdapter.Listener, CreatePlaylistFragment.PlaylistSaveListener{

    /**
     * Scoped to SessionStoreOwner rather than to this fragment, so it outlives the view and holds
     * the same playlist LiveData that other screens read.
     */
    public PlaylistListViewModel playlistViewModel;

    public PlaylistGridFragment() {
    }

    @SuppressWarnings("unused")
    public static PlaylistGridFragment newInstance() {
        PlaylistGridFragment fragment = new PlaylistGridFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view creation triggers loadPlaylists(), so returning to this screen refreshes the
        // shared list.
        playlistViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(PlaylistListViewModel.class);
        playlistViewModel.loadPlaylists();
        PlaylistActionViewModel viewModel = new ViewModelProvider(this).get(PlaylistActionViewModel.class);

        View view = inflater.inflate(R.layout.playlists_grid_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // The inflated layout must declare a GridLayoutManager on the list; the cast fails
        // otherwise, and the span count below relies on it.
        GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        // getValue() is null until the first load has posted, so the adapter may start empty and
        // be filled by the observer below.
        List<PlaylistContent> playlists = playlistViewModel.getPlaylists().getValue();
        PlaylistHeaderAdapter adapter = new PlaylistHeaderAdapter(playlists, PlaylistGridFragment.this);
        adapter.setSource(DeviceInfo.platformTag(this, getContext()));
        recyclerView.setAdapter(adapter);

        // Bound to the view lifecycle, so updates stop when the view is destroyed. Each emission
        // replaces the items and sets one column for a null or empty list, for example before
        // loading, and two columns otherwise.
        playlistViewModel.getPlaylists().observe(getViewLifecycleOwner(), new Observer<List<PlaylistContent>>() {
            @Override
            public void onChanged(List<PlaylistContent> items) {
                adapter.setItems(items);
                boolean empty = items == null || items.isEmpty();
                layoutManager.setSpanCount(empty ? 1 : 2);
            }
        });
        return view;
    }

    @Override
    public void onHeaderClick() {
        // Logged before any check, so blocked taps are recorded too; "from=grid" tells this screen
        // apart from the list screen.
        SendLogWorker.sendLog("favorStatus", "from=grid"
                + ", action=createPlaylist"
                + ", vip=" + UserSession.getInstance().isPayVip()
                + ", type=single"
        );
        // Checks run in order and each one returns early. A non-VIP goes to requireVip. An unpaid
        // VIP for whom the restriction allows spending goes to the VIP center tagged
        // "playlist_limit". A VIP with no profile goes to login. Only a user who passes all three
        // sees the create dialog.
        if(!UserSession.getInstance().isVip()) {
            ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, this::promptVipAgain);
            return;
        }

        if(UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "playlist_limit");
            return;
        }

        if(!UserSession.getInstance().hasProfile()) {
            LoginActivity.start(getContext());
            return;
        }

        CreatePlaylistFragment.showCreateDialog(getChildFragmentManager());
    }

    /**
     * Callback handed to requireVip from item clicks; it opens the VIP center tagged "playlist".
     */
    private void promptVip() {
        VipCenterActivity.startFrom(getContext(), true, "playlist");
        KLog.d("not vip");
    }

    /**
     * Same behaviour as promptVip, handed to requireVip from header clicks.
     */
    private void promptVipAgain() {
        VipCenterActivity.startFrom(getContext(), true, "playlist");
        KLog.d("not vip");
    }

    /**
     * Applies the same three checks as the header before opening the tapped playlist.
     */
    @Override
    public void onItemClick(PlaylistContent item, boolean selected) {
        if(!UserSession.getInstance().isVip()) {
            ((BasePlayerActivity) getActivity()).requireVip(getViewLifecycleOwner(), null, this::promptVip);
            return;
        }

        if(UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().canUseSpendFeature()) {
            VipCenterActivity.startFrom(getContext(), true, "playlist_limit");
            return;
        }

        if(!UserSession.getInstance().hasProfile()) {
            LoginActivity.start(getContext());
            return;
        }
        // The parent must be an ExploreFragment or a FavorFragment; any other parent type fails
        // the cast in the else branch.
        if(getParentFragment() instanceof ExploreFragment) {
            PlaylistFragment.openFromExplore((ExploreFragment) getParentFragment(), item, selected);
        }else {
            PlaylistFragment.openFromFavor((FavorFragment) getParentFragment(), item, selected);
        }
    }

    @Override
    public void onPlaylistCreated(PlaylistContent items) {
        if(getParentFragment() instanceof ExploreFragment) {
            PlaylistFragment.openFromExplore((ExploreFragment) getParentFragment(), items, false);
        }else {
            PlaylistFragment.openFromFavor((FavorFragment) getParentFragment(), items, false);
        }
    }

    /**
     * Edits need no action here.
     */
    @Override
    public void onPlaylistEdited(PlaylistContent items) {

    }
}
